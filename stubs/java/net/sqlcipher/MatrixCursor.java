// Stand-in for SQLCipher for Android's legacy net.sqlcipher.MatrixCursor: an in-memory cursor,
// Android's MatrixCursor seen as a net.sqlcipher.Cursor.
package net.sqlcipher;

public class MatrixCursor extends android.database.MatrixCursor implements Cursor {

    public MatrixCursor(String[] columnNames) {
        super(columnNames);
    }

    public MatrixCursor(String[] columnNames, int initialCapacity) {
        super(columnNames, initialCapacity);
    }
}
