// Stand-in for SQLCipher for Android's legacy net.sqlcipher.CursorWrapper: wraps the cursor that
// Android's SQLite returns so it can be handed out as a net.sqlcipher.Cursor.
package net.sqlcipher;

public class CursorWrapper extends android.database.CursorWrapper implements Cursor {

    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
