/*
 * Installs itself as the process-wide default uncaught exception handler, writes a text crash
 * report for each uncaught throwable into the app's private files directory, then passes the
 * exception on to the handler that was the default before. init must run first: it saves the
 * previous handler, stores the application and its context, and snapshots the package and Build
 * fields that the report builders read later. Each report combines device and storage details, the
 * application's dumpState output and stack traces. On a later run, hasPendingErrors, postToServer
 * and ignoreCrash find the .stacktrace files, send up to five through postTrace, and delete them.
 */
package com.torretro.android.core.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.torretro.android.core.model.ApplicationReporter;
import com.torretro.android.core.model.LexiApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * T must be both an Application, whose context supplies the files directory and package info, and
 * an ApplicationReporter, whose dumpState feeds each report and whose postTrace receives posted
 * traces.
 */
public class CrashReporter <T extends  Application & ApplicationReporter > implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "com.torretro.android.util.CrashReporter";
    private static final String LINE_SEPARATOR = "\n";

    private T mApplication;
    private String mFilePath;

    private String mPackageName;
    private String mVersionName;

    private String mAndroidVersion;
    private String mBoard;
    private String mBrand;
    private String mDevice;
    private String mDisplay;
    private String mFingerPrint;
    private String mHost;
    private String mID;
    private String mModel;
    private String mProduct;
    private String mTags;
    private long mTime;
    private String mType;
    private String mUser;
    private int mVersionCode;

    private String mManufacturer;


    /**
     * Captured by init; uncaughtException forwards to it after writing the file, so whatever
     * handled crashes before still runs.
     */
    private Thread.UncaughtExceptionHandler mPreviousHandler;
    /**
     * Application context used by saveAsFile to open the report file.
     */
    private Context mCurContext;


    /**
     * Does no setup; every field stays null or zero until init, so the getters return null before
     * it.
     */
    public CrashReporter() {
    }

    /**
     * Uses the static application rather than mApplication; when the external files directory is
     * unavailable it returns the text none, and the memory helpers then report 0 because that path
     * does not exist.
     */
    private static String getSDCardPath() {
        File file =  LexiApplication.getApplication().getExternalFilesDir(null);
        if (file != null && file.exists()) {
            return file.getAbsolutePath();
        }

        return "none";
    }


    /**
     * Read-only media still counts as present; any other state, such as removed or unmounted,
     * gives false and only affects the SD Card mounted line.
     */
    private static boolean hasStorage() {
        String state = Environment.getExternalStorageState();
        Log.d(TAG, "storage state is " + state);

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * When the path does not exist this returns 0 rather than querying StatFs.
     */
    private static long getAvailableExternalMemorySize() {
        File path = new File(getSDCardPath());

        if (path.exists()) {
            StatFs stat = new StatFs(path.getAbsolutePath());
            return stat.getAvailableBytes();
        } else {
            return 0;
        }
    }

    private static long getTotalExternalMemorySize() {
        File path = new File(getSDCardPath());

        if (path.exists()) {
            StatFs stat = new StatFs(path.getAbsolutePath());
            return stat.getTotalBytes();
        } else {
            return 0;
        }
    }


    /**
     * No existence check here, because getFilesDir creates the directory if needed.
     */
    private static long getAvailableInternalMemorySize() {
        File path = LexiApplication.getApplication().getFilesDir();
        StatFs stat = new StatFs(path.getPath());
        return stat.getAvailableBytes();
    }

    private static long getTotalInternalMemorySize() {
        File path = LexiApplication.getApplication().getFilesDir();
        StatFs stat = new StatFs(path.getPath());
        return stat.getTotalBytes();
    }

    public void init(T app) {
        Thread.UncaughtExceptionHandler lHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (lHandler != null) {
            Log.d(TAG, String.format("init:current handler class=%s", lHandler.getClass().getName()));
        }

        // If another CrashReporter is already the default, this instance stays uninitialized: no
        // application, context or device fields are set.
        if (!(lHandler instanceof CrashReporter)) {
            // install handler only if we currently do not have it installed.
            mPreviousHandler = lHandler;
            Log.d(TAG, String.format("init:saving previous handler for class=%s", lHandler.getClass().getName()));

            Thread.setDefaultUncaughtExceptionHandler(this);
            Log.d(TAG, String.format("init:setting handler for class=%s", Thread.getDefaultUncaughtExceptionHandler().getClass().getName()));

            mApplication = app;
            mCurContext = mApplication.getApplicationContext();
            recoltInformations(mCurContext);
        }
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getAndroidVersion() {
        return mAndroidVersion;
    }

    public String getDeviceModel() {
        return mModel;
    }

    /**
     * Takes the values once at init, so the report builders only format fields at crash time.
     */
    private void recoltInformations(Context context) {

        PackageManager pm = context.getPackageManager();
        PackageInfo pi;

        // If the package lookup throws NameNotFoundException, every field assigned after it,
        // including mFilePath and all Build values, stays null or zero.
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            mVersionName = pi.versionName;
            mVersionCode = pi.versionCode;
            mPackageName = pi.packageName;
            // openFileOutput in saveAsFile writes into this same directory, which is why
            // getErrorFileList and deleteAllTraceFiles look here.
            mFilePath = context.getFilesDir().getAbsolutePath();

            mAndroidVersion = Build.VERSION.RELEASE;
            mBoard = Build.BOARD;
            mBrand = Build.BRAND;
            mDevice = Build.DEVICE;
            mDisplay = Build.DISPLAY;
            mFingerPrint = Build.FINGERPRINT;
            mHost = Build.HOST;
            mID = Build.ID;
            mManufacturer = Build.MANUFACTURER;
            mModel = Build.MODEL;
            mProduct = Build.PRODUCT;
            mTags = Build.TAGS;
            mTime = Build.TIME;
            mType = Build.TYPE;
            mUser = Build.USER;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * dumpState runs inside the crash handler, so an exception it throws leaves uncaughtException
     * before saveAsFile and the report is lost.
     */
    private String createApplicationString() {
        StringBuffer buff = new StringBuffer();
        buff.append(String.format(Locale.US, "Version : %s", mVersionName)).append(LINE_SEPARATOR);
        buff.append(String.format(Locale.US, "VersionCode: %s", mVersionCode)).append(LINE_SEPARATOR);
        buff.append(String.format(Locale.US, "Package : %s", mPackageName)).append(LINE_SEPARATOR);
        buff.append(String.format(Locale.US, "FilePath : %s", mFilePath)).append(LINE_SEPARATOR);
        buff.append(LINE_SEPARATOR);
        buff.append("Calling dumpState:").append(LINE_SEPARATOR);
        buff.append("=============").append(LINE_SEPARATOR);

        buff.append(mApplication.dumpState());

        return buff.toString();
    }

    /**
     * Storage sizes are queried at crash time, while the Build values come from the snapshot taken
     * in init.
     */
    private String createInformationString() {

        boolean isMounted = false;
        long availableExternalMemory = 0L;
        long totalExternalMemory = 0L;
        long availableInternalMemory = 0L;
        long totalInternalMemory = 0L;

        isMounted = hasStorage();
        availableExternalMemory = getAvailableExternalMemorySize();
        totalExternalMemory = getTotalExternalMemorySize();


        availableInternalMemory = getAvailableInternalMemorySize();
        totalInternalMemory = getTotalInternalMemorySize();

        StringBuffer buff = new StringBuffer();

        buff.append(String.format(Locale.US, "Android Version : %s", mAndroidVersion)).append(LINE_SEPARATOR);
        buff.append(String.format(Locale.US, "Board : %s", mBoard)).append(LINE_SEPARATOR);
        buff.append(String.format(Locale.US, "Brand : %s", mBrand)).append(LINE_SEPARATOR);
        buff.append(String.format(Locale.US, "Device : %s", mDevice)).append(LINE_SEPARATOR);
        buff.append(String.format(Locale.US, "Display : %s", mDisplay)).append(LINE_SEPARATOR);
        buff.append(String.format(Locale.US, "Finger Print : %s", mFingerPrint)).append(LINE_SEPARATOR);
        buff.append(String.format(Locale.US, "Host : %s", mHost)).append(LINE_SEPARATOR);
        buff.append(String.format(Locale.US, "ID : %s", mID)).append(LINE_SEPARATOR);

        buff.append(String.format(Locale.US, "Manufacturer: %s",  mManufacturer)).append(LINE_SEPARATOR);
        buff.append(String.format(Locale.US, "Model : %s",  mModel)).append(LINE_SEPARATOR);
        buff.append(String.format(Locale.US, "Product : %s", mProduct)).append(LINE_SEPARATOR);
        buff.append(String.format(Locale.US, "Tags : %s", mTags)).append(LINE_SEPARATOR);
        buff.append(String.format(Locale.US, "Time : %d", mTime)).append(LINE_SEPARATOR);
        buff.append(String.format(Locale.US, "Type : %s", mType)).append(LINE_SEPARATOR);
        buff.append(String.format(Locale.US, "User : %s", mUser)).append(LINE_SEPARATOR);
        // %d prints raw byte counts with no unit conversion, so 2 GiB appears as 2147483648.
        buff.append(String.format(Locale.US, "Total Internal memory : %d", totalInternalMemory)).append(LINE_SEPARATOR);

        buff.append(String.format(Locale.US, "Available Internal memory : %d", availableInternalMemory)).append(LINE_SEPARATOR);
        buff.append(String.format(Locale.US, "SD Card Path: %s", getSDCardPath())).append(LINE_SEPARATOR);

        buff.append(String.format(Locale.US, "SD Card mounted: %b", isMounted)).append(LINE_SEPARATOR);

        buff.append(String.format(Locale.US, "Total SD Card memory: %d", totalExternalMemory)).append(LINE_SEPARATOR);
        buff.append(String.format(Locale.US, "Available SD Card memory: %d", availableExternalMemory)).append(LINE_SEPARATOR);

        return buff.toString();
    }

    /**
     * The report is built in a fixed order: timestamp, device information, application
     * information, stack trace, then each cause, then an end marker.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        final StringBuffer errorReport = new StringBuffer();
        final Date curDate = new Date();
        errorReport.append(String.format(Locale.US, "Error Report collected on : %s", curDate.toString())).append(LINE_SEPARATOR);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Informations :")
                .append(LINE_SEPARATOR);
        errorReport.append("==============").append(LINE_SEPARATOR);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append(createInformationString());
        errorReport.append(LINE_SEPARATOR).append(LINE_SEPARATOR);
        errorReport.append("Application Specific Information: ")
                .append(LINE_SEPARATOR);
        errorReport.append("==============").append(LINE_SEPARATOR);
        errorReport.append(createApplicationString());
        errorReport.append(LINE_SEPARATOR);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Stack : \n");
        errorReport.append("======= \n");

        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        exception.printStackTrace(printWriter);
        // The top-level trace is copied out here because the cause loop below clears the same
        // StringWriter buffer.
        String stacktrace = result.toString();
        errorReport.append(stacktrace).append(LINE_SEPARATOR);

        // Append the stack traces of the whole cause chain
        errorReport.append("Cause : ").append(LINE_SEPARATOR);
        errorReport.append("======= ").append(LINE_SEPARATOR);
        Throwable cause = exception.getCause();
        while(cause != null) {
            // Clearing the buffer first means each pass appends only that cause's trace; without
            // it every earlier trace would be appended again.
            result.getBuffer().setLength(0);
            cause.printStackTrace(printWriter);
            errorReport.append(result.toString());
            cause = cause.getCause();
        }

        printWriter.close();
        errorReport.append("****  End of current Report ***");
        // The file is saved before forwarding because the previous handler may end the process.
        saveAsFile(errorReport.toString());
        mPreviousHandler.uncaughtException(thread, exception);
    }

    /**
     * Names the file from a random number between 0 and 99998, for example 4217 gives
     * stack-4217.stacktrace; MODE_PRIVATE overwrites an existing file, so a repeated number
     * replaces an older unsent report.
     */
    private void saveAsFile(String errorContent) {

        try {
            Random generator = new Random();
            int random = generator.nextInt(99999);
            String filename = "stack-" + random + ".stacktrace";
            FileOutputStream trace = mCurContext.openFileOutput(filename,
                    Context.MODE_PRIVATE);
            trace.write(errorContent.getBytes());
            trace.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String[] getErrorFileList() {

        File dir = new File(mFilePath + "/");
        // Try to create the files folder if it doesn't exist
        dir.mkdir();
        // Filter for ".stacktrace" files
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".stacktrace");
            }
        };
        // Returns bare file names, not paths, so callers join them with mFilePath themselves.
        return dir.list(filter);
    }

    private boolean isThereAnyErrorFile() {
        return getErrorFileList().length > 0;
    }

    /**
     * True while at least one .stacktrace file remains, that is, a saved report that has been
     * neither posted nor ignored.
     */
    public boolean hasPendingErrors() {
        return isThereAnyErrorFile();
    }

    /**
     * Drops all pending reports without sending them.
     */
    public void ignoreCrash() {
        deleteAllTraceFiles();
    }

    /**
     * All files are deleted in the finally block, even those beyond the fifth and even if reading
     * or posting failed; with seven pending files, five are sent and all seven removed.
     */
    public void postToServer(Context context) {

        try {
            // check files to send
            if (isThereAnyErrorFile()) {
                String errorMessage = "";
                String[] errorFileList = getErrorFileList();
                int curIndex = 0;
                // Only the first few trace files are included in the report
                final int maxSendNum = 5;

                for (String cur : errorFileList) {
                    // Post-increment lets indexes 0 through 4 pass, so five files at most; which
                    // five depends on the order File.list returns, which is not guaranteed.
                    if (curIndex++ < maxSendNum) {
                        errorMessage += "New Trace collected :\n";
                        errorMessage += "=====================\n ";
                        errorMessage += "Context: " + context + "\n";
                        String filePath = mFilePath + "/" + cur;
                        BufferedReader reader = new BufferedReader(new FileReader(
                                filePath));
                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            errorMessage += line + "\n";
                        }
                        reader.close();
                    }
                }
                // postTrace runs once with the combined text; if it throws, the catch prints the
                // error and the files are still deleted.
                mApplication.postTrace(errorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            deleteAllTraceFiles();
        }
    }

    /**
     * The result of delete is ignored, so a file that cannot be removed stays and keeps
     * hasPendingErrors true.
     */
    private void deleteAllTraceFiles() {

        try {
            String[] errorFileList = getErrorFileList();

            for (String cur : errorFileList) {
                File curFile = new File(String.format(Locale.US, "%s/%s", mFilePath, cur));
                curFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
