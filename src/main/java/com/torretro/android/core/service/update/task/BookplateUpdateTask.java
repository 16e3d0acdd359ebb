/*
 * Downloads each file of one bookplate update into the database's bookplate folder, then reports
 * the download to the account manager and marks the task complete. The size given to the base
 * class is the sum of the file sizes, which seeds the progress total. Each file name is checked
 * for '..' segments before its target path is built, and files are fetched one after another in
 * list order.
 */
package com.torretro.android.core.service.update.task;

import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.service.update.UpdateException;
import com.torretro.android.core.service.update.UpdateInterruptedException;
import com.torretro.android.core.service.update.check.response.AvailableBookplateUpdate;
import com.torretro.android.core.service.update.check.response.AvailableFile;
import com.torretro.android.core.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookplateUpdateTask extends UpdateTask {

    private AvailableBookplateUpdate bookplateUpdate;

    public BookplateUpdateTask(LexiApplication application, UpdateTaskPackage updateTaskPackage, AvailableBookplateUpdate bookplateUpdate) {
        super(application, updateTaskPackage, bookplateUpdate.getTotalFileSize());
        this.bookplateUpdate = bookplateUpdate;
    }

    @Override
    public void perform() throws UpdateException, UpdateInterruptedException {

        UpdatableDatabase database = getDatabase();
        database.setStatusCode(9);

        // This is a copy, so removing finished files does not alter the list being iterated.
        List<AvailableFile> outstandingFiles = new ArrayList<>(bookplateUpdate.getFiles());
        for (AvailableFile file : bookplateUpdate.getFiles()) {
            String url = buildURL(file);
            // Rejects names with a '..' segment so the target path cannot leave the bookplate
            // folder. The check runs before anything is written for that file.
            if (!isRelativeWithinFolder(file.getFileName())) {
                throw new UpdateException(String.format("Invalid bookplate file name '%s'", file.getFileName()));
            }
            File targetFile = new File(getDatabase().getBookplatePath(file.getFileName(), false));
            Log.i("MedRef", String.format("BookplateUpdateTask - downloading '%s' to '%s'", url, targetFile));
            ModuleDownloadManager.downloadToFile(targetFile, url, getProgressListener());
            // A download that throws skips this removal, so completion is not reported.
            outstandingFiles.remove(file);
            // Completion fires once, after the last file. With an empty file list the loop never
            // runs and completion is never reported.
            if (outstandingFiles.isEmpty()) {
                onBookPlateUpdateFinished();
            }
        }
    }

    private void onBookPlateUpdateFinished() {
        String productCode  = getDatabase().getProductCode();
        getAccountManager().trackBookplateDownloaded(productCode, bookplateUpdate.getToken(), bookplateUpdate.getVersion());
        onComplete();
    }

    private static boolean isRelativeWithinFolder(String fileName) {
        // Splits on both '/' and '\' so either separator is checked. For example, 'a/../b' yields
        // 'a', '..', 'b' and is rejected, while 'a..b' passes.
        for (String part : fileName.split("[/\\\\]")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    protected String buildURL(AvailableFile file) throws UpdateException {
        // The escaped file name is appended to the bookplate path and resolved against the mobile
        // services address.
        return super.buildURL(String.format("/v2/file/bookplates/%s", file.getUrlPath()), false);
    }

}
