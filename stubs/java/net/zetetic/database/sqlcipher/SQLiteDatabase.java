// Stand-in for SQLCipher for Android's net.zetetic.database.sqlcipher.SQLiteDatabase
// (sqlcipher-android, whose native code does not run on a JVM). It opens the file with
// android.database.sqlite.SQLiteDatabase (real SQLite under Robolectric) and hands every call on
// to it. The password is accepted and not used: nothing is encrypted, so any password opens any
// file. It extends the legacy net.sqlcipher.database.SQLiteDatabase stand-in, where the calls are
// handed on, because code written against the legacy API holds databases opened here.
package net.zetetic.database.sqlcipher;

import android.database.DatabaseErrorHandler;

public class SQLiteDatabase extends net.sqlcipher.database.SQLiteDatabase {

    /** Same values as android.database.sqlite.SQLiteDatabase, to which the flags are passed. */
    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int NO_LOCALIZED_COLLATORS = android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS;
    public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        super(db);
    }

    public static SQLiteDatabase openDatabase(String path, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int flags,
            DatabaseErrorHandler errorHandler) {
        return new SQLiteDatabase(
                android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags, errorHandler));
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory,
            DatabaseErrorHandler errorHandler) {
        return openDatabase(path, password, factory, CREATE_IF_NECESSARY, errorHandler);
    }
}
