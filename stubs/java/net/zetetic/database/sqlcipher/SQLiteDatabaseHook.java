// Stand-in for SQLCipher for Android's net.zetetic.database.sqlcipher.SQLiteDatabaseHook: the type
// of the hook argument of SQLiteOpenHelper. The stand-in sets no key, so it has nothing to call.
package net.zetetic.database.sqlcipher;

public interface SQLiteDatabaseHook {
}
