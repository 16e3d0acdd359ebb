/*
 * Describes one downloadable file by media id, name and byte size, and turns the name into a path
 * segment for its URL.
 */
package com.torretro.android.core.service.update.check.response;

public class AvailableFile {

    private int mediaId;
    private String fileName;
    private int fileSize;

    public AvailableFile() {
    }

    public AvailableFile(int id, String fileName, int fileSize) {
        this.mediaId = id;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public int getId() {
        return mediaId;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileSize() {
        return fileSize;
    }


    public String getUrlPath() {
        // Only '#' is escaped, so it is not taken as a URL fragment. Other characters pass
        // unchanged, and a null name throws.
        return fileName.replace("#", "%23");
    }

}
