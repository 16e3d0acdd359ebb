/*
 * Stores usages in one SQLite table keyed by usage id. The creation value is used only for
 * ordering, and the serialized JSON is the payload. addUsage writes or replaces a row,
 * getPendingUsageData reads the oldest rows back as Usage objects, and deleteUploadedUsageData
 * removes rows by id once they are sent. All three are synchronized on the instance, so calls
 * through this object from different threads run one at a time.
 */
package com.wk.usage.datastore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wk.usage.models.Usage;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps usages in a small SQLite database, one row per usage holding its serialized JSON, so
 * events recorded before an upload survive a restart of the app.
 */
public class UsageSQLiteDatastore extends SQLiteOpenHelper implements IUsageDatastore {

    private static final String DATABASE_NAME = "wk_usage.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "usage";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_CREATION = "creation";
    private static final String COLUMN_JSON = "json";

    /**
     * The database file is not opened here. SQLiteOpenHelper opens it on the first
     * getWritableDatabase or getReadableDatabase call, running onCreate when the file is new.
     */
    public UsageSQLiteDatastore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " TEXT PRIMARY KEY, "
                + COLUMN_CREATION + " INTEGER NOT NULL, " + COLUMN_JSON + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A usage whose id is already stored replaces the stored one.
     */
    @Override
    public synchronized void addUsage(Usage usage) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, usage.getId());
        values.put(COLUMN_CREATION, usage.getCreation());
        values.put(COLUMN_JSON, Usage.getSerializedJSON(usage));
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public synchronized List<Usage> getPendingUsageData(int maxCount) {
        List<Usage> usages = new ArrayList<>();
        // Only the JSON column is read, by ascending creation with LIMIT maxCount, so a maxCount
        // of 0 yields an empty list.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COLUMN_JSON}, null, null,
                null, null, COLUMN_CREATION + " ASC", String.valueOf(maxCount));
        try {
            while (cursor.moveToNext()) {
                usages.add(Usage.getDeserializedUsage(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return usages;
    }

    @Override
    public synchronized int deleteUploadedUsageData(List<String> usageIds) {
        int deleted = 0;
        SQLiteDatabase db = getWritableDatabase();
        // Each id is deleted by its own statement inside one transaction, and if any delete
        // throws, endTransaction runs without success and rolls all of them back. Unknown or
        // repeated ids add 0, so with a and b stored, the list [a, a, b] returns 2.
        db.beginTransaction();
        try {
            for (String usageId : usageIds) {
                deleted += db.delete(TABLE, COLUMN_ID + " = ?", new String[]{usageId});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return deleted;
    }
}
