/*
 * Wraps one SQLCipher database file per product, stored at productPath/product_code.db, along with
 * product metadata: id, code, derived name, title and expiration. The handle in mDb opens lazily
 * through openConnection or getDb. A missing file is skipped and an empty one is deleted.
 * Otherwise the file is opened first with an empty password and then with the password from
 * DatabaseEncryptionManager. getWritableDatabase(String) builds a separate helper that forwards
 * its create and upgrade hooks back to this object.
 */
package com.torretro.android.core.dao;

import android.app.Application;
import android.content.Context;

import com.torretro.android.core.managers.DatabaseEncryptionManager;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.utils.Log;

import java.io.File;
import java.util.Date;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

import org.apache.commons.lang3.StringUtils;

public class Database extends SQLiteOpenHelper {
    // <editor-fold defaultstate="collapsed" desc="private variables">

    protected transient SQLiteDatabase mDb;

    protected transient Context mContext;

    protected transient LexiApplication mApplication;

    private Date mExpiration;

    private String mProductCode;

    private String mProductName;

    private String mProductPath;

    private Integer mProductId;

    private String mTitle;

    /**
     * Schema version passed both to the inherited helper and to the helper built in
     * getWritableDatabase; the short constructor uses 1.
     */
    private int mVersion;


    // </editor-fold>

    protected Database(LexiApplication application, Context context, Integer product_id, String product_code, String productPath, String title, Date expiration) {
        this(application, context, product_id, product_code, productPath, title, expiration, 1);
    }

    protected Database(LexiApplication application, Context context, Integer product_id, String product_code, String productPath, String title, Date expiration, int mVersion) {
        // The file name and its password are fixed at this point. For example, productPath
        // "files/p" and code "12_abc" give "files/p/12_abc.db", which getDatabaseName returns from
        // then on.
        super(context, productPath + "/" + product_code + ".db", DatabaseEncryptionManager.INSTANCE.getDatabasePassword(productPath + "/" + product_code + ".db"), null, mVersion, 0, null, null, false);

        setApplication(application);
        setContext(context);
        setExpiration(expiration);
        this.mVersion = mVersion;
        setProductPath(productPath);
        setProductCode(product_code);
        setProductId(product_id);
        setTitle(title);

        // The product name is whatever follows the first "<id>_" in the code. With id 12, code
        // "12_abc" gives "abc", and code "7_12_abc" also gives "abc". A code without that prefix
        // is used whole.
        String prefix = mProductId + "_";
        String productName = mProductCode;

        if (!StringUtils.isEmpty(mProductCode) && mProductCode.contains(prefix)) {
            int firstIndex = mProductCode.indexOf(prefix);
            productName = mProductCode.substring(firstIndex + prefix.length()); //prefix
        }

        setProductName(productName);
    }

    private synchronized boolean openInternal() {
        if (mDb != null && mDb.isOpen()) {
            return true;
        }
        // Try without a password first, then with the encryption password
        try {
            // An unencrypted file opens with the empty password. Any exception falls through to
            // the encrypted attempt, and a failure there propagates to the caller.
            mDb = SQLiteDatabase.openDatabase(getDatabaseName(), "", null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS, null);
        } catch (Exception e) {
            mDb = SQLiteDatabase.openDatabase(getDatabaseName(), DatabaseEncryptionManager.INSTANCE.getDatabasePassword(getDatabaseName()), null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS, null);
        }

        return (mDb != null && mDb.isOpen());
    }

    public boolean openConnection() {
        File file = new File(getDatabaseName());
        boolean exists = file.exists();

        // An empty database file is deleted and not opened.
        if (exists) {
            // A zero-length file is deleted and false is returned, even if mDb is still open. A
            // missing file is never opened, so in that case the result only reflects an earlier
            // handle.
            if (file.length() == 0) {
                if (!file.delete()) {
                    Log.e("Database", "Could not delete database");
                }
                return false;
            } else if (mDb == null || !mDb.isOpen()) {
                return openInternal();
            }
        }

        return mDb != null && mDb.isOpen();
    }

    public boolean isOpen() {
        return (mDb != null && mDb.isOpen());
    }

    /**
     * Returns null whenever openConnection reports false, for example for a missing or empty file.
     */
    public SQLiteDatabase getDb() {
        return openConnection() ? mDb : null;
    }

    /**
     * Opens a writable handle with the given password through a fresh helper on the same file and
     * version. The handle goes back to the caller and is not stored in mDb.
     */
    protected SQLiteDatabase getWritableDatabase(String password) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(mContext, getDatabaseName(), password, null, mVersion, 0, null, null, false) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                Database.this.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                Database.this.onUpgrade(db, oldVersion, newVersion);
            }
        };

        return helper.getWritableDatabase();
    }

    public void setDb(SQLiteDatabase db) {
        mDb = db;
    }

    long getFileSize() {
        File file = new File(getDatabaseName());
        if (file.exists()) {
            return file.length();
        }

        return 0;
    }

    // <editor-fold desc="getters and setters">
    public Application getApplication() {
        return mApplication;
    }

    private void setApplication(LexiApplication application) {
        mApplication = application;
    }

    public Context getContext() {
        return mContext;
    }

    private void setContext(Context context) {
        mContext = context;
    }

    public Date getExpiration() {
        return mExpiration;
    }

    public void setExpiration(Date expiration) {
        mExpiration = expiration;
    }

    public String getProductPath() {
        return mProductPath;
    }

    /**
     * Changing the path after construction does not move the file, because getDatabaseName keeps
     * the name built in the constructor.
     */
    public void setProductPath(String productPath) {
        this.mProductPath = productPath;
    }

    public Integer getProductId() {
        return mProductId;
    }

    private void setProductId(Integer product_id) {
        mProductId = product_id;
    }

    public String getProductName() {
        return mProductName;
    }

    private void setProductName(String product_name) {
        mProductName = product_name;
    }

    public String getProductCode() {
        return mProductCode;
    }

    private void setProductCode(String product_code) {
        mProductCode = product_code;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
    // </editor-fold>

    // <editor-fold desc="inherited SQLiteOpenHelper functions">
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Both hooks do nothing here, so neither helper creates or upgrades a schema unless a subclass
     * overrides them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Closes only mDb and leaves the reference set. A later openConnection sees the handle is
     * closed and reopens the file.
     */
    @Override
    public synchronized void close() {
        if (mDb != null && mDb.isOpen()) {
            mDb.close();
        }
    }

    /**
     * The inTransaction check lets this method be called when no transaction is active.
     */
    public void endTransaction() {
        if (mDb != null && mDb.inTransaction()) {
            mDb.endTransaction();
        }
    }

    // </editor-fold>
}
