/*
 * Downloads a product's full database as a zip and unpacks it into the product folder. It chooses
 * between two server URL layouts by whether the content-delivery feature is enabled. The download
 * URL and target directory are fixed in the constructor, while perform checks the flag again to
 * pick how the file is installed. With the feature on and a database already present, the zip is
 * unpacked into a cache folder, the file is moved over the existing one and the connection is
 * reopened. Otherwise it is unpacked straight into the product folder.
 */
package com.torretro.android.core.service.update.task;

import android.content.Context;

import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.managers.DatabaseEncryptionManager;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.network.general.ProgressListener;
import com.torretro.android.core.service.edge.ServerInfoDataManager;
import com.torretro.android.core.service.update.UpdateException;
import com.torretro.android.core.service.update.UpdateInterruptedException;
import com.torretro.android.core.utils.FileUtils;

import java.io.File;
import java.util.Objects;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class DatabaseUpdateTask extends UpdateTask {

    /**
     * Both fields are filled by init during construction and are read later by downloadUpdate.
     */
    String downloadURL = null;
    File directory = null;
    public DatabaseUpdateTask(LexiApplication application, UpdateTaskPackage updateTaskPackage, int bytesExpected) {
        super(application, updateTaskPackage, bytesExpected);
        init();
    }

    private void init() {
        directory = new File(getDatabase().getProductPath());
        Boolean isMCD = isMCD();
        // With the feature on, the file name is the product name; otherwise it is the product
        // code. The same value fills both placeholders, so code 'abc' gives
        // '/v2/file/abc/abc.db.zip'.
        String fileName = isMCD ?getDatabase().getProductName() :getProductCode();
        String urlPattern = (isMCD ? "lexiMobileEdge/download/module/%s/%s.db.zip" : "/v2/file/%s/%s.db.zip");
        // The flag also decides which base address the path is resolved against.
        downloadURL = super.buildURL (String.format(urlPattern, fileName, fileName), isMCD);
    }

    private boolean isMCD() {

        Context context = LexiApplication.getApplication();
        ServerInfoDataManager serverInfoDataManager = ServerInfoDataManager.Companion.getInstance(context);
        return serverInfoDataManager.isContentDeliveryFeatureEnabled();
    }

    @Override
    public void perform() throws UpdateException, UpdateInterruptedException {
        checkFreeSpace();
        downloadUpdate();
    }

    private void checkFreeSpace() {
        // No free-space check is performed.
    }

    private void createUpdateDatabase() {
        String srcDBLocation = getDatabase().getProductPath() + "/update" + getProductCode();
        getDatabase().setProductPath(srcDBLocation);
        directory = new File(getDatabase().getProductPath());
        if (!directory.exists()) {
            directory.mkdir();
        }
        UpdatableDatabase database = getDatabase();

        database.setStatusCode(5);
        database.setDb(SQLiteDatabase.openOrCreateDatabase(srcDBLocation + File.separator + getProductCode() + ".db",(isMCD() ? DatabaseEncryptionManager.INSTANCE.getDatabasePassword(getDatabase().getDatabaseName()) : ""), null, null));
        getDatabase().getDb().close();
    }

    private void downloadUpdate() throws UpdateInterruptedException, UpdateException {

        stopIfCanceled();
        // The current product path is captured here and written back after unpacking.
        String targetDirectory = getDatabase().getProductPath();
        try {
            // Staging through a cache folder is used only when a database file already exists
            // under the feature. A first install goes straight to the product folder.
            if (isMCD() && getDatabase().exists()) {
                File tempDir = new File(LexiApplication.getApplication().getCacheDir(), "tempDbUpdate");

                try {
                    if (!tempDir.exists())
                        tempDir.mkdirs();

                    downloadAndUncompressToDirectoryNew(tempDir, downloadURL);

                    File source = new File(tempDir, getProductCode() + ".db");
                    File target = new File(targetDirectory, getProductCode() + ".db");

                    // Fails the update if the unpacked zip did not contain a file named after the
                    // product code.
                    if (!source.exists())
                        throw new UpdateException("Staged DB not found");

                    // Any existing database file is deleted before the move, so the staged file
                    // takes its place.
                    if (target.exists())
                        target.delete();

                    FileUtils.move(source, target);

                    // The connection is closed only after the new file is in place. It is then
                    // reopened on the restored path so it reads the replaced database.
                    getDatabase().close();

                    getDatabase().setProductPath(targetDirectory);

                    getDatabase().openConnection();

                } finally {
                    // The staging folder is removed whether the install succeeded or threw.
                    deleteRecursive(tempDir);
                }
            } else {

                UpdatableDatabase database = getDatabase();
                database.setStatusCode(5);
                downloadAndUncompressToDirectoryNew(directory, downloadURL);

                getDatabase().setProductPath(targetDirectory);
            }
        } catch (UpdateInterruptedException e){
            // Cancellation is rethrown as a new UpdateInterruptedException wrapping the original.
            throw  new UpdateInterruptedException(e);
        }
    }

    private void deleteRecursive(File file) {
        if (file.isDirectory()){
            // Children are deleted first because a directory must be empty to be deleted.
            // listFiles returns null on an I/O error, which requireNonNull turns into an
            // exception.
            for (File child : Objects.requireNonNull(file.listFiles())) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    private void downloadAndUncompressToDirectoryNew(File directory, String downloadUrl) throws UpdateException, UpdateInterruptedException {
        ProgressListener downloadListener  = getProgressListener();
        ProgressListener unzipprogressListener = getUnzipProgressListener();
        // The product code is passed along with both progress listeners, so download and unzip
        // progress are reported separately.
        ModuleDownloadManager.downloadUnzipToFolder ( directory,downloadUrl, downloadListener, unzipprogressListener, getProductCode());
    }

}
