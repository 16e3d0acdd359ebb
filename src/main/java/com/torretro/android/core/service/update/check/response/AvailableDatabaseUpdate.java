/*
 * Describes the update offered for one database in an update-check response: uncompressed size,
 * compressed size, partial-statement size and any bookplate updates. Its predicates decide which
 * kinds of work are needed, and its size getters feed the download totals. The compressed size
 * counts as the full database operation and the statement size as the partial operation. The
 * bookplate size is summed from each bookplate's files.
 */
package com.torretro.android.core.service.update.check.response;

import java.util.List;

public class AvailableDatabaseUpdate {

    private String id;
    private String dbCode;
    private int sqlLiteDBVersion;

    private int filesize = 0;

    private int zipFilesize = 0;
    private int statementsize = 0;

    private long lastStatementID;
    private List<AvailableBookplateUpdate> bookplates;

    public AvailableDatabaseUpdate() {
    }

    /**
     * The third argument is stored as the compressed size and the fourth as the statement size.
     */
    public AvailableDatabaseUpdate(String dbCode, int filesize, int compressedSize, int partialUpdateSize) {
        this.dbCode = dbCode;
        this.filesize = filesize;
        this.statementsize = partialUpdateSize;
        this.zipFilesize = compressedSize;
    }

    public String getDbCode() {
        return dbCode;
    }


    /**
     * A full database update is needed only when the compressed size is positive. The uncompressed
     * filesize plays no part.
     */
    public boolean hasDatabaseUpdates() {
        return getDatabaseOperationSize() > 0;
    }

    public int getUncompressedFileSize() {
        return filesize + statementsize;
    }

    public int getDatabaseOperationSize() {
        return zipFilesize;
    }

    public boolean hasPartialUpdates() {
        return getPartialOperationSize() > 0;
    }

    public int getPartialOperationSize() {
        return statementsize;
    }

    public boolean hasBookplateUpdates() {
        // Safe on a null list, so the bookplate size becomes 0 when the response carries no
        // bookplates.
        return bookplates != null && bookplates.size() > 0;
    }

    public int getBookplateOperationSize() {
        return getBookplateDownloadSize();
    }

    private int getBookplateDownloadSize() {
        int bookplateSize = 0;
        if (hasBookplateUpdates()) {
            for (AvailableBookplateUpdate update : bookplates) {
                bookplateSize += update.getTotalFileSize();
            }
        }
        return bookplateSize;
    }

    /**
     * Example: zip 1000, statements 200 and two bookplates of 50 each give 1300. The uncompressed
     * filesize is not counted.
     */
    public int getDownloadSize() {
        return zipFilesize + statementsize + getBookplateDownloadSize();
    }

    public boolean hasAnyUpdates() {
        return getDatabaseOperationSize() > 0 || getPartialOperationSize() > 0 || getBookplateOperationSize() > 0;
    }

    public List<AvailableBookplateUpdate> getBookplates() {
        return bookplates;
    }

}
