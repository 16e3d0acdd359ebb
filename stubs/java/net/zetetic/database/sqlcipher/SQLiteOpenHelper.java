// Stand-in for SQLCipher for Android's net.zetetic.database.sqlcipher.SQLiteOpenHelper
// (sqlcipher-android, whose native code does not run on a JVM). It wraps an
// android.database.sqlite.SQLiteOpenHelper (real SQLite under Robolectric) and passes the calls on;
// onCreate and onUpgrade get the stand-in SQLiteDatabase. The password and the hook are accepted and
// not used: nothing is encrypted.
package net.zetetic.database.sqlcipher;

import android.content.Context;
import android.database.DatabaseErrorHandler;

public abstract class SQLiteOpenHelper {

    private final String name;
    private final android.database.sqlite.SQLiteOpenHelper helper;
    private android.database.sqlite.SQLiteDatabase lastOpened;
    private SQLiteDatabase lastWrapped;

    public SQLiteOpenHelper(Context context, String name, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version,
            int minimumSupportedVersion, DatabaseErrorHandler errorHandler,
            SQLiteDatabaseHook databaseHook, boolean enableWriteAheadLogging) {
        this.name = name;
        this.helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version,
                minimumSupportedVersion, errorHandler) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
        helper.setWriteAheadLoggingEnabled(enableWriteAheadLogging);
    }

    public String getDatabaseName() {
        return name;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return wrap(helper.getWritableDatabase());
    }

    public synchronized void close() {
        helper.close();
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** One stand-in object per Android database object, so onCreate and the caller share it. */
    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (db != lastOpened) {
            lastOpened = db;
            lastWrapped = new SQLiteDatabase(db);
        }
        return lastWrapped;
    }
}
