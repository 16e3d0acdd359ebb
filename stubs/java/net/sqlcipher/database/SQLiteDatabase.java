// Stand-in for SQLCipher for Android's legacy net.sqlcipher.database.SQLiteDatabase
// (android-database-sqlcipher, whose native code does not run on a JVM). It hands every call on to
// an android.database.sqlite.SQLiteDatabase (real SQLite under Robolectric); nothing is encrypted.
// net.zetetic.database.sqlcipher.SQLiteDatabase extends this class, so code written against the
// legacy API can hold the database that the current API opens.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.CursorWrapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {

    /** ATTACH DATABASE 'file' AS name KEY 'secret': the key clause exists only in SQLCipher. */
    private static final Pattern ATTACH_WITH_KEY = Pattern.compile(
            "ATTACH\\s+(?:DATABASE\\s+)?('(?:[^']|'')*')\\s+AS\\s+(\\S+)\\s+KEY\\s+.*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** SELECT sqlcipher_export('target'[, 'source']). */
    private static final Pattern EXPORT = Pattern.compile(
            "SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']*)'\\s*(?:,\\s*'([^']*)'\\s*)?\\)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** PRAGMA cipher_...: settings of the cipher, which does not exist here. */
    private static final Pattern CIPHER_PRAGMA = Pattern.compile(
            "PRAGMA\\s+(?:\\w+\\.)?cipher_\\w*.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final android.database.sqlite.SQLiteDatabase db;

    protected SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        if (db == null) {
            throw new IllegalArgumentException("db is null");
        }
        this.db = db;
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }

    public String getPath() {
        return db.getPath();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new CursorWrapper(db.rawQuery(sql, selectionArgs));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    /**
     * Runs a statement of any kind and drops its rows. The SQLCipher statements are done without a
     * cipher: "PRAGMA cipher_*" is ignored, "ATTACH ... KEY ..." attaches without the key, and
     * "SELECT sqlcipher_export('target')" makes the attached target a copy of the source (main by
     * default), schema and data.
     */
    public void rawExecSQL(String sql) {
        String statement = sql.trim();
        while (statement.endsWith(";")) {
            statement = statement.substring(0, statement.length() - 1).trim();
        }
        Matcher m;
        if (CIPHER_PRAGMA.matcher(statement).matches()) {
            return;
        }
        if ((m = ATTACH_WITH_KEY.matcher(statement)).matches()) {
            db.execSQL("ATTACH DATABASE " + m.group(1) + " AS " + m.group(2));
            return;
        }
        if ((m = EXPORT.matcher(statement)).matches()) {
            export(m.group(1), m.group(2) == null ? "main" : m.group(2));
            return;
        }
        String verb = statement.split("\\s+", 2)[0].toUpperCase(Locale.ROOT);
        if (verb.equals("SELECT") || verb.equals("PRAGMA") || verb.equals("WITH")) {
            Cursor c = db.rawQuery(statement, null);
            try {
                while (c.moveToNext()) {
                    // rows are dropped
                }
            } finally {
                c.close();
            }
        } else {
            db.execSQL(statement);
        }
    }

    /**
     * Copies the source database file over the attached target database: the target is detached,
     * the source's file is copied in its place (after a checkpoint, so a write-ahead log is
     * included), and the target is attached again under the same name.
     */
    private void export(String target, String source) {
        String targetFile = attachedFile(target);
        String sourceFile = attachedFile(source);
        if (targetFile == null || targetFile.isEmpty()) {
            throw new android.database.sqlite.SQLiteException("unknown database " + target);
        }
        if (sourceFile == null || sourceFile.isEmpty()) {
            throw new android.database.sqlite.SQLiteException("unknown database " + source);
        }
        Cursor c = db.rawQuery("PRAGMA " + source + ".wal_checkpoint(TRUNCATE)", null);
        try {
            c.moveToFirst();
        } finally {
            c.close();
        }
        db.execSQL("DETACH DATABASE " + target);
        try {
            Files.copy(new File(sourceFile).toPath(), new File(targetFile).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new android.database.sqlite.SQLiteException("export to " + targetFile + " failed: " + e);
        } finally {
            db.execSQL("ATTACH DATABASE ? AS " + target, new Object[]{targetFile});
        }
    }

    /** The file behind an attached schema name, from PRAGMA database_list; null if not attached. */
    private String attachedFile(String schema) {
        String name = schema;
        if (name.length() > 1 && (name.startsWith("\"") || name.startsWith("`") || name.startsWith("["))) {
            name = name.substring(1, name.length() - 1);
        }
        Cursor c = db.rawQuery("PRAGMA database_list", null);
        try {
            int nameColumn = c.getColumnIndexOrThrow("name");
            int fileColumn = c.getColumnIndexOrThrow("file");
            while (c.moveToNext()) {
                if (name.equalsIgnoreCase(c.getString(nameColumn))) {
                    return c.getString(fileColumn);
                }
            }
            return null;
        } finally {
            c.close();
        }
    }
}
