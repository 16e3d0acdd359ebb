// Stand-in for SQLCipher for Android's legacy net.sqlcipher.Cursor (android-database-sqlcipher,
// whose native code does not run on a JVM). A cursor of the legacy API: an android.database.Cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
