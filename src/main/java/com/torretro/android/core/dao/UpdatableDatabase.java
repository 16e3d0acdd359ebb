/*
 * Base class for a product's SQLCipher content database that is updated incrementally: each update
 * statement is run on its own, and the id of the last applied statement is stored in the single
 * version table and cached in mLastStatementId. It also tracks an update status code and a
 * progress fraction, and pushes changes to registered progress listeners: status and progress
 * changes notify synchronously on the caller's thread, while the finish event is posted to the
 * main looper. One apply-update listener can hold a lock on updating; releasing it moves a
 * database that is waiting on the user to writing partials and calls notify() on this object's
 * monitor. Media is either extracted from a blob in a media table into the cache directory or
 * found on disk under the product's media folders.
 */
package com.torretro.android.core.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.os.Handler;

import com.torretro.android.core.R;
import com.torretro.android.core.managers.ServerTimeManager;
import com.torretro.android.core.model.Index;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.analysis.AllergyItem;
import com.torretro.android.core.model.analysis.AllergySection;
import com.torretro.android.core.model.analysis.AnalysisItem;
import com.torretro.android.core.model.analysis.AnalysisSection;
import com.torretro.android.core.model.analysis.AnalysisSelection;
import com.torretro.android.core.service.ApplyUpdateEventListener;
import com.torretro.android.core.service.UpdatableDatabaseProgresssEventListener;
import com.torretro.android.core.utils.DialogUtils;
import com.torretro.android.core.utils.FileUtils;
import com.torretro.android.core.utils.FirebaseAnalyticsManager;
import com.torretro.android.core.utils.IOUtils;
import com.torretro.android.core.utils.Log;
import com.torretro.android.core.utils.StringUtils;
import com.torretro.android.core.utils.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Equality and hashCode use only the product id, while the natural ordering uses the library order
 * and falls back to the title only when both orders are null.
 */
public abstract class UpdatableDatabase extends Database implements Comparable<UpdatableDatabase> {

    /**
     * Status codes held in mStatusCode; this class only compares them for equality, never by
     * range.
     */
    public static final int UP_TO_DATE = 0;
    public static final int UPDATE_NEEDED = 1;
    public static final int UPDATE_CANCELLED = 3;
    public static final int UPDATE_FAILED = -1;
    public static final int UPDATING_WRITING_DATABASE = 5;

    /**
     * Only notifyThreadToApplyUpdates moves a database out of this state, switching it to
     * UPDATING_WRITING_PARTIALS.
     */
    private static final int UPDATING_WAITING_ON_USER = 6;
    public static final int UPDATING_WRITING_PARTIALS = 8;
    public static final int UPDATING_WRITING_BOOKPLATES = 9;
    public static final int UPDATING_DOWNLOADING = 10;
    public static final int GETTING_STATUS = 11;


    private LexiApplication lexiApplication;
    private boolean mSelected;
    /**
     * Fraction of the current step, where 1.0 is shown as 100 percent by getPercentComplete.
     */
    private double mProgress;
    /**
     * Progress value at the last listener notification; setProgress uses it to throttle
     * notifications, and notifyUpdateFinished resets it to zero.
     */
    private double mPreviousProgress;
    private String mLastUpdated = null;
    /**
     * Zero means unset, in which case the getters fall back to getFileSize().
     */
    private long updateDownloadSize;
    private long uncompressedFinalSizeOfUpdate;
    /**
     * Cached value of the version table's laststatement_id; null means it has not been read from
     * the database yet.
     */
    private Integer mLastStatementId = null;
    private int mStatusCode;
    /**
     * Guards the listener list and the apply-update listener, kept apart from this object's own
     * monitor, which serializes database access and carries notify().
     */
    private final Object mUpdateEventLock = new Object();
    private ApplyUpdateEventListener mApplyUpdateListener;
    private List<UpdatableDatabaseProgresssEventListener> mListeners = new ArrayList<>();
    private Integer mLibraryOrder = null;
    public static final String DB_EXTENSION = ".db";

    /**
     * Binary units used by getFormattedSize.
     */
    private static final long KILOBYTE = 1024;
    private static final long MEGABYTE = KILOBYTE * 1024;
    private static final long GIGABYTE = MEGABYTE * 1024;

    public static final String UPDATE_PATH = "/update";

    public UpdatableDatabase(LexiApplication lexiApplication, Context context, int productId, String productCode, String title, String path, Date expiration) {
        super(lexiApplication, context, productId, productCode, title, path, expiration);
        this.lexiApplication = lexiApplication;
        mProgress = 0;
        mSelected = false;
        // The default library order is the product id, so compareTo falls back to titles only
        // after setLibraryOrder(null) is called on both databases.
        mLibraryOrder = getProductId();
    }


    /**
     * Package-private; it only closes the connection.
     */
    void cleanUpForRemoval(){
        close();
    }

    /**
     * Runs one update statement and then records its id, holding this object's monitor so the two
     * steps are not interleaved with other synchronized database calls here. The result is true
     * only when both succeed; SQL errors are logged and yield false, so a statement that ran but
     * whose id could not be stored also returns false.
     */
    public boolean applyStatement(int statementId, String statement) {
        synchronized (this) {
            boolean result = false;
                try {
                        openConnection();

                        // Apply the statement.
                        mDb.execSQL(statement);
                        // Update the last statement applied.
                        result = updateLastStatementId(statementId);

                } catch (SQLiteException ex) {
                    Log.e("Lexicomp", ex.toString());
                } catch (SQLException ex) {
                    Log.e("Lexicomp", ex.toString());
                }

             return result;
        }
    }

    /**
     * A missing expiration counts as expired. The comparison uses server time from
     * ServerTimeManager rather than the device clock, and an expiration equal to the server time
     * already counts as expired.
     */
    public  boolean isExpired(){
        return  getExpiration() == null || getExpiration().getTime() <= ServerTimeManager.Companion.getInstance(mContext).getServerTime();
    }

    public  boolean isAboutToExpire(){
        return TimeUtils.INSTANCE.isAboutToExpire(getExpiration());
    }

    public String getLastUpdated() {
        return mLastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        mLastUpdated = lastUpdated;
    }

    /**
     * Reads laststatement_id once and caches it. It returns 0 when the connection cannot be opened
     * or the query throws; if the query finds no row, the cache stays unset and a later call
     * queries again.
     */
    public Integer getLastStatementId() {
        Integer statementId = 0;
        if(mLastStatementId == null){
            Cursor cur = null;
            synchronized (this) {
                try {

                    if(!openConnection()) {
                        return 0;
                    }

                    // The query text comes from a string resource rather than being written
                    // inline.
                    String sql = mContext.getString(R.string.DocumentDatabase_getLastStatementId);
                    cur = mDb.rawQuery(sql, null);
                    if(cur.moveToFirst()) {
                        mLastStatementId = cur.getInt(cur.getColumnIndex("laststatement_id"));
                    }
                }catch (SQLException ex) {
                    Log.e("Lexicomp", ex.getMessage());
                    return statementId;
                }finally {
                    if (cur != null && !cur.isClosed()) {
                        cur.close();
                    }
                }
            }
            return mLastStatementId;
        }else{
            return mLastStatementId;
        }
    }

    /**
     * The update has no WHERE clause, so it sets every row of the version table. The cache changes
     * only after execSQL succeeds, so a failed write leaves the previous cached id in place.
     */
    public boolean updateLastStatementId(int nStatementId) {
        synchronized (this) {
            boolean result = false;

            try {

                openConnection();
                String sql = "update version set laststatement_id = ?";
                mDb.execSQL(sql, new String[] { Integer.toString(nStatementId) });
                result = true;
                mLastStatementId = nStatementId;
            }

            catch (SQLException ex) {
                Log.e("Lexicomp", ex.getMessage());
            }
            return result;
        }
    }

    /**
     * Same pattern as updateLastStatementId, but no cached copy is kept, since getVersion always
     * queries the table.
     */
    public boolean updateVersion(int nVersionId) {
        synchronized (this) {
            boolean result = false;
            try {
                openConnection();
                String sql = "update version set version_id = ?";

                mDb.execSQL(sql, new String[] { Integer.toString(nVersionId) });
                result = true;

            } catch (SQLException ex) {
                Log.e("Lexicomp", ex.getMessage());
            }
            return result;

        }
    }

    /**
     * fallback is unboxed, so it must not be null. With product path "/p", code "ABC" and fallback
     * true: if "/p/media/img/" is a directory the result is "/p/media/img/<name>"; otherwise, if
     * "/p/media/ABC/img/" is a directory it is "/p/media/ABC/img/<name>", else "". With fallback
     * false the first form is returned without checking.
     */
    public String getBookplatePath(String bookplateName, Boolean fallback) {
        String productPath = getProductPath();
        String bookplatePath = String.format("%s/media/img/%s", productPath, "");
        String productCode = getProductCode();
        if (new File(bookplatePath).isDirectory() || !fallback) {
            return String.format("%s/media/img/%s", productPath, bookplateName);
        } else {
            bookplatePath = String.format("%s/media/%s/img/%s", productPath, productCode, "");
            return new File(bookplatePath).isDirectory() || !fallback ? String.format("%s/media/%s/img/%s", productPath, productCode, bookplateName) : "";
        }
    }

    /**
     * A missing file means false. While an update is being applied the file is reported as
     * existing without opening or querying it; otherwise a version above 0 is required, and any
     * exception counts as not existing.
     */
    public boolean exists() {
        if (!new File(getDatabaseName()).exists()) {
            return false;
        } else if (isApplyUpdating()) {
            return true;
        } else {
            try {
                return getVersion() > 0;
            } catch (Exception ex) {
                Log.e("Lexicomp", ex.getMessage());
                return false;
            }
        }
    }

    /**
     * Returns 0 when the connection cannot be opened, the query returns no row, or a SQL error
     * occurs.
     */
    public int getVersion() {
        int versionId = 0;
        synchronized (this) {
            Cursor cur = null;

            try {
                if(!openConnection()) {
                   return 0;
                }

                String sql = mContext.getString(R.string.DocumentDatabase_getVersion);
                cur = mDb.rawQuery(sql, null);
                if(cur.moveToFirst()) {
                    versionId = cur.getInt(cur.getColumnIndex("version_id"));
                }

            } catch (SQLException ex) {
                Log.e("Lexicomp", ex.getMessage());

            } finally {
                if (cur != null && cur.isClosed() == false) {
                    cur.close();
                }
            }
            return versionId;
        }
    }

    /**
     * Computes 31 * 1 + productId, which matches equals because both depend only on the product
     * id.
     */
    @Override
    public int hashCode() {
        int result = 1;
        return 31 * result + getProductId().intValue();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        } else {
            UpdatableDatabase other = (UpdatableDatabase) obj;
            return this.getProductId().equals(other.getProductId());
        }
    }

    /**
     * A database with a null library order sorts before one with an order; for example, null
     * against 5 gives -1. When both orders are null, titles are compared case-insensitively.
     */
    @Override
    public int compareTo(UpdatableDatabase product) {
        if (getLibraryOrder() == null && product.getLibraryOrder() == null) {
            return getTitle().compareToIgnoreCase(product.getTitle());
        } else if (getLibraryOrder() == null && product.getLibraryOrder() != null) {
            return -1;
        } else if (getLibraryOrder() != null && product.getLibraryOrder() == null) {
            return 1;
        } else {
            return getLibraryOrder().compareTo(product.getLibraryOrder());
        }
    }

    /**
     * Runs SQLite ANALYZE to refresh the statistics the query planner uses; errors are logged and
     * give false.
     */
    public boolean analyze() {
        synchronized (this) {
            boolean result = false;
            try {

                openConnection();

                mDb.execSQL("analyze;");
                result = true;

            } catch (SQLException ex) {
                Log.e("Lexicomp", ex.getMessage());
            }
            return result;
        }
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Every call notifies all progress listeners synchronously, even when the code does not
     * change.
     */
    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
        notifyUpdateProgress();
    }

    public Double getPercentComplete() {

        return getProgress() * 100;
    }

    public double getProgress() {
        return mProgress;
    }

    /**
     * Listeners hear only of a rise of at least 0.01 since the last notification. For example,
     * after a notification at 0.50, setting 0.505 is silent and 0.52 notifies and becomes the new
     * baseline. Decreases stay silent until notifyUpdateFinished resets both values.
     */
    public void setProgress(double progress) {
        mProgress = progress;
        if (mProgress - mPreviousProgress >= 0.01) {
            notifyUpdateProgress();
            mPreviousProgress = mProgress;
        }
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * Based only on the status code, without querying the database version.
     */
    public boolean isUpToDate() {
        return mStatusCode == UP_TO_DATE;
    }

    /**
     * Counts every in-progress state, including downloading and waiting on the user;
     * isApplyUpdating below covers only the two states that write to the database file, which
     * exists() relies on.
     */
    public boolean isBeingUpdated() {
        return mStatusCode == UPDATING_WRITING_DATABASE || mStatusCode == UPDATING_WRITING_PARTIALS || mStatusCode == UPDATING_DOWNLOADING || mStatusCode == UPDATING_WRITING_BOOKPLATES || mStatusCode == UPDATING_WAITING_ON_USER;
    }

    public boolean isApplyUpdating() {
        return mStatusCode == UPDATING_WRITING_PARTIALS || mStatusCode == UPDATING_WRITING_DATABASE;
    }

    public boolean isWaitingToApplyUpdate() {
        return mStatusCode == UPDATING_WAITING_ON_USER;
    }

    /**
     * For UPDATE_NEEDED the text depends on exists(), which may query the database, and the
     * download size is appended. In-progress states append a whole percentage. Unknown codes give
     * an empty string.
     */
    public String getStatusText() {
        switch (mStatusCode) {
            case UP_TO_DATE:
                return getContext().getResources().getString(R.string.up_to_date_message);
            case UPDATE_NEEDED:
                if (!exists()) {
                    return getStatusTextWithDownloadSize(getContext().getResources().getString(R.string.update_required));
                } else {
                    return getStatusTextWithDownloadSize(getContext().getResources().getString(R.string.update_available_message));
                }
            case UPDATE_CANCELLED:
                return getContext().getResources().getString(R.string.update_cancelled_message);
            case UPDATE_FAILED:
                return getContext().getResources().getString(R.string.update_failed_message);
            case UPDATING_DOWNLOADING:
                return getStatusTextWithPercentComplete(getContext().getString(R.string.update_download));
            case UPDATING_WRITING_DATABASE:
                return getStatusTextWithPercentComplete(getContext().getString(R.string.update_creating_database));
            case UPDATING_WRITING_PARTIALS:
                return getStatusTextWithPercentComplete(getContext().getString(R.string.update_applying_update));
            case UPDATING_WRITING_BOOKPLATES:
                return getStatusTextWithPercentComplete(getContext().getString(R.string.update_writing_media));
            case UPDATING_WAITING_ON_USER:
                return getContext().getString(R.string.update_applying_update);
            case GETTING_STATUS:
                return getContext().getResources().getString(R.string.getting_status_message);
            default:
                return "";
        }
    }

    private String getStatusTextWithDownloadSize(String status) {
        return String.format("%s (%s)", status, getFormattedSize());
    }

    private String getStatusTextWithPercentComplete(String status) {
        // intValue truncates, so progress 0.456 becomes 45.6 and is shown as "status (45%)".
        return String.format("%s (%d%%)", status, getPercentComplete().intValue());
    }

    /**
     * The divisions are long integer divisions and each unit needs a quotient strictly above 1.
     * For example, 3,500,000 bytes gives 0 GB and 3 MB, so the text is "3" plus the megabyte
     * label; exactly 1,048,576 bytes gives a quotient of 1 MB, not above 1, so it is shown as 1024
     * KB. Negative sizes give "", and zero gives "0" plus the byte label.
     */
    public String getFormattedSize() {
        DecimalFormat numFormat = new DecimalFormat("###,##0.##");
        return getUpdateDownloadSize() / GIGABYTE > 1 ? numFormat.format(getUpdateDownloadSize() / GIGABYTE) + " " + getContext().getResources().getString(R.string.gigabyte) : (getUpdateDownloadSize() / MEGABYTE > 1 ? numFormat.format(getUpdateDownloadSize() / MEGABYTE) + " " + getContext().getResources().getString(R.string.megabyte) : (getUpdateDownloadSize() / KILOBYTE > 1 ? numFormat.format(getUpdateDownloadSize() / KILOBYTE) + " " + getContext().getResources().getString(R.string.kilobyte) : (getUpdateDownloadSize() < 0L ? "" : numFormat.format(getUpdateDownloadSize()) + " " + getContext().getResources().getString(R.string.bytesized))));
    }

    public long getUpdateDownloadSize() {
        return updateDownloadSize == 0 ? getFileSize() : updateDownloadSize;
    }

    public void setUpdateDownloadSize(long updateDownloadSize) {
        this.updateDownloadSize = updateDownloadSize;
    }

    /**
     * Duplicate listeners are ignored, so each listener is called at most once per event.
     */
    public void addEventListener(UpdatableDatabaseProgresssEventListener listener) {
        synchronized (mUpdateEventLock) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public long getUncompressedFinalSizeOfUpdate() {
        return uncompressedFinalSizeOfUpdate == 0 ? getFileSize() : uncompressedFinalSizeOfUpdate;
    }

    public void setUncompressedFinalSizeOfUpdate(long uncompressedSizeOfUpdate) {
        this.uncompressedFinalSizeOfUpdate = uncompressedSizeOfUpdate;
    }

    public void removeEventListener(UpdatableDatabaseProgresssEventListener listener) {
        synchronized (mUpdateEventLock) {
            mListeners.remove(listener);
        }
    }

    /**
     * Callbacks run on the caller's thread while mUpdateEventLock is held and the live list is
     * iterated.
     */
    private void notifyUpdateProgress() {
        synchronized (mUpdateEventLock) {
            EventObject evt = new EventObject(this);
            Iterator<UpdatableDatabaseProgresssEventListener> iter = mListeners.iterator();

            while (iter.hasNext()) {
                UpdatableDatabaseProgresssEventListener l = iter.next();
                l.onDatabaseUpdateProgress(evt);
            }
        }
    }

    /**
     * The event is delivered later on the main thread. The runnable copies the listener list under
     * the lock, so listeners may remove themselves from within the callback. Once all of them have
     * run, progress and its baseline are reset so the next update's throttling starts again from
     * zero.
     */
    public void notifyUpdateFinished() {
        synchronized (mUpdateEventLock) {
            final EventObject evt = new EventObject(this);
            Handler mainHandler = new Handler(mContext.getMainLooper());
            Runnable myRunnable = new Runnable() {
                public void run() {
                    List<UpdatableDatabaseProgresssEventListener> listeners;
                    synchronized (mUpdateEventLock) {
                        listeners = new ArrayList<>(mListeners);
                    }
                    Iterator<UpdatableDatabaseProgresssEventListener> iter = listeners.iterator();
                    while(iter.hasNext()) {
                        UpdatableDatabaseProgresssEventListener l = iter.next();
                        l.onDatabaseUpdateFinished(evt);
                    }
                    mPreviousProgress = 0.0D;
                    mProgress = 0.0D;
                }
            };

            mainHandler.post(myRunnable);
        }
    }

    public void setApplyUpdateEventListener(ApplyUpdateEventListener listener) {
        synchronized (mUpdateEventLock) {
            mApplyUpdateListener = listener;
        }
    }

    /**
     * Synchronized on this because notify() requires holding the object's monitor. It acts only
     * when the status is waiting on the user, and it sets the new status, which also notifies
     * listeners, before calling notify(), so the woken thread sees UPDATING_WRITING_PARTIALS.
     */
    public synchronized void notifyThreadToApplyUpdates() {

        if(mStatusCode ==  UPDATING_WAITING_ON_USER){
            setStatusCode(UPDATING_WRITING_PARTIALS);
            notify();
        }
    }

    /**
     * The type bound requires a listener that implements both interfaces; it becomes the
     * apply-update listener and is also registered for progress events.
     */
    public <T extends ApplyUpdateEventListener&UpdatableDatabaseProgresssEventListener> void onAcquireApplyUpdateLock(T listener) {
        setApplyUpdateEventListener(listener);
        addEventListener(listener);

    }

    /**
     * Compares by reference, not with equals.
     */
    private boolean isSetAsApplyUpdateEventListener(ApplyUpdateEventListener listener) {
        synchronized (mUpdateEventLock) {
            if(mApplyUpdateListener == listener){
                return true;
            }
        }
        return false;
    }

    /**
     * The apply-update listener is cleared only if it is this listener, but the progress
     * registration is always removed. It then wakes a database that is waiting on the user.
     */
    public <T extends ApplyUpdateEventListener&UpdatableDatabaseProgresssEventListener>  void releaseApplyUpdateLock(T listener) {

        if(isSetAsApplyUpdateEventListener(listener)){
            setApplyUpdateEventListener(null);
        }
        removeEventListener(listener);
        clearApplyUpdateLock();

    }

    public void clearApplyUpdateLock() {
        notifyThreadToApplyUpdates();
    }

    public Integer getLibraryOrder() {
        return mLibraryOrder;
    }

    public void setLibraryOrder(Integer libraryOrder) {
        mLibraryOrder = libraryOrder;
    }

    /**
     * Returns the path of a cached or extracted media file. It uses mDb as it stands without
     * calling openConnection, so a closed or null connection is treated as having no media table
     * and leads to the legacy disk lookup, which may return null.
     */
    public String cacheMedia(String fileName) {
        Cursor cursor = null;
        String sql = "";
        String mediaPath = "";
        OutputStream outputStream = null;
        if (tableExists(mDb, "media") && fieldExists(mDb, "media", "data")) {
            File cacheFile = new File(getContext().getCacheDir(), fileName);
            // An existing cache file is reused as is, without comparing it with the blob.
            if (cacheFile.exists()) {
                mediaPath = cacheFile.getAbsolutePath();
            } else {
                sql = "SELECT data FROM media WHERE filename = ?";

                String mediaSuccessPath;
                // The labeled block lets a successful extraction break out past "return mediaPath"
                // to "return mediaSuccessPath"; the finally clause still runs on the break,
                // closing the cursor and the stream.
                queryMedia:
                {
                    try {
                        Date start = new Date();
                        cursor = mDb.rawQuery(sql, new String[]{fileName});
                        if (cursor.moveToFirst()) {
                            byte[] blob = cursor.getBlob(0);
                            FileUtils.create(cacheFile, true);
                            outputStream = new FileOutputStream(cacheFile);
                            outputStream.write(blob);
                            mediaSuccessPath = cacheFile.getAbsolutePath();
                            break queryMedia;
                        }

                        // No row for this filename, so the file is looked up on disk instead,
                        // which yields null when it is not found.
                        mediaPath = this.lookupLegacyFilePath(fileName);
                    } catch (IOException ex) {
                        Log.e("Lexicomp", String.format("Error caching media [db=%s, file=%s, error=%s]", this.getProductCode(), fileName, ex.getMessage()), ex);
                        IOUtils.closeQuietly(outputStream);
                        // Removes a partly written cache file so it is not mistaken for a cached
                        // copy later; mediaPath is still "" here, so "" is returned.
                        cacheFile.delete();
                    } catch (SQLiteDatabaseCorruptException sqLiteDatabaseCorruptException) {
                        // On a corrupt database an analytics event is logged and an error dialog
                        // is shown, and "" is returned.
                        FirebaseAnalyticsManager.INSTANCE.logRedownloadDataTriggeredEvent(fileName, sqLiteDatabaseCorruptException.getMessage());
                        DialogUtils.showErrorDialog(lexiApplication);
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }

                        IOUtils.closeQuietly(outputStream);
                        StringUtils.isEmpty(fileName);

                    }

                    return mediaPath;
                }

                return mediaSuccessPath;
            }
        } else {
            mediaPath = this.lookupLegacyFilePath(fileName);
        }

        return mediaPath;
    }

    /**
     * Counts sqlite_master entries of type table with the given name; a null name or a null or
     * closed database gives false.
     */
    boolean tableExists(SQLiteDatabase db, String tableName) {
        if (tableName != null && db != null && db.isOpen()) {
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", tableName});
            if (!cursor.moveToFirst()) {
                cursor.close();
                return false;
            } else {
                int count = cursor.getInt(0);
                cursor.close();
                return count > 0;
            }
        } else {
            return false;
        }
    }

    boolean fieldExists(SQLiteDatabase db, String tableName, String fieldName) {
        boolean isExist = false;
        if (tableName != null && db != null && db.isOpen()) {
            Cursor res = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            res.moveToFirst();

            do {
                String currentColumn = res.getString(1);
                if (currentColumn.equals(fieldName)) {
                    isExist = true;
                }
            } while (res.moveToNext());
            res.close();
        }

        return isExist;
    }

    /**
     * Character code 46 is '.', and the extension after the last dot picks the folder, compared
     * case-insensitively: "heart.webp" goes to img/full-webp, "beep.mp3" to sound, and anything
     * else to img. A name starting with the dot, such as ".png", has index 0 and so no extension.
     * The result is null when the file is missing.
     */
    public String lookupLegacyFilePath(String fileName) {
        String searchPath = "";
        String mediaPath = "";
        String sMimeType = "";
        int extIndex = fileName.lastIndexOf(46);
        if (extIndex > 0) {
            sMimeType = fileName.substring(extIndex + 1);
        }

        searchPath = "img";
        if (sMimeType.equalsIgnoreCase("webp")) {
            searchPath = "img/full-webp";
        }

        if (sMimeType.equalsIgnoreCase("mp3")) {
            searchPath = "sound";
        }

        mediaPath = String.format("%s/%s/%s", this.getMediaPath(), searchPath, fileName);
        return (new File(mediaPath)).exists() ? mediaPath : null;
    }

    /**
     * A substring test: with code "ABC", path "/d/ABC" gives "/d/ABC/media", while "/d/x" gives
     * "/d/x/media/ABC".
     */
    public String getMediaPath() {
        return this.getProductPath().contains(this.getProductCode()) ? this.getProductPath() + "/media" : this.getProductPath() + "/media/" + this.getProductCode();
    }


    /**
     * getStatusText may call exists(), so building this string can query the database.
     */
    @Override
    public String toString() {
        return this.getProductName() + " status " + this.getStatusText() + " % " + this.getPercentComplete();
    }

    /**
     * Default for subclasses: no global index id is reported as contained.
     */
    public boolean containsGlobalId(int globalIndexId){
        return false;
    }

    /**
     * Concatenates the selections of every allergy section, in section order.
     */
    List<AllergyItem> getAllergyPairSelection(AnalysisSelection selection) {
        List<AllergyItem> analysisItems = new ArrayList<>();

        List<AllergySection> sections = selection.getAllergySections();
        for (AllergySection section : sections) {
            List<AllergyItem> sectionSelection = section.getSelection();
            analysisItems.addAll(sectionSelection);
        }

        return analysisItems;
    }

    /**
     * Keeps only sections whose id equals the given section; if several match, their selections
     * are concatenated in order.
     */
    public List<AnalysisItem> getSelectionByIVCSection(AnalysisSelection selection, int section) {
        List<AnalysisItem> analysisItems = new ArrayList<>();

        List<AnalysisSection> sections = selection.getSections();
        for (AnalysisSection analysisSection : sections) {
            if (analysisSection.getSectionID() == section) {
                List<AnalysisItem> sectionSelection = analysisSection.getSelection();
                analysisItems.addAll(sectionSelection);
            }
        }

        return analysisItems;
    }

    public abstract  List<Index> getIndexes();
    public abstract UpdatableDatabase updateDatabaseName(String databaseName);

    /**
     * Default for subclasses: left-to-right display.
     */
    public boolean displayRightToLeft() {
        return false;
    }

    /**
     * Default for subclasses: no index for any id.
     */
    public Index getIndex(int indexId) {
        return null;
    }
}
