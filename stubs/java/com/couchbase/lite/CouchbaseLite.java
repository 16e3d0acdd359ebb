// Stand-in for Couchbase Lite's CouchbaseLite entry point (not served by any registry): init
// records the app's files directory as the default place for databases.
package com.couchbase.lite;

import android.content.Context;

import java.io.File;

public final class CouchbaseLite {
    private static volatile File defaultDirectory;

    private CouchbaseLite() { }

    public static void init(Context context) {
        File filesDir = context.getApplicationContext() != null
                ? context.getApplicationContext().getFilesDir() : context.getFilesDir();
        defaultDirectory = filesDir;
    }

    /** The directory for databases whose configuration names none: the files dir after init, else a temp folder. */
    static String getDefaultDirectory() {
        File dir = defaultDirectory;
        if (dir == null) dir = new File(System.getProperty("java.io.tmpdir"), "couchbase-lite");
        return dir.getAbsolutePath();
    }
}
