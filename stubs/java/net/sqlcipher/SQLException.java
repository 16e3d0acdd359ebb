// Stand-in for SQLCipher for Android's legacy net.sqlcipher.SQLException: an error from the
// database. The stand-in database hands on to Android's SQLite, whose errors are
// android.database.SQLException; this type is kept for the callers that name it.
package net.sqlcipher;

public class SQLException extends RuntimeException {

    public SQLException() {
    }

    public SQLException(String error) {
        super(error);
    }

    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
