/* Stand-in for SQLCipher's native library: built empty into libsqlcipher.so so System.loadLibrary("sqlcipher") succeeds; the Java stand-ins use Android's SQLite. */
