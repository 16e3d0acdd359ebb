/*
 * Holds one bookplate update from an update-check response: a token, a version number and the list
 * of files to download, whose sizes it can add up.
 */
package com.torretro.android.core.service.update.check.response;

import java.util.List;

public class AvailableBookplateUpdate {

    private String token;
    private int version;

    private List<AvailableFile> bookplateFiles;

    public String getToken() {
        return token;
    }

    public int getVersion() {
        return version;
    }

    public List<AvailableFile> getFiles() {
        return bookplateFiles;
    }

    /**
     * Adds up the size of each file as an int. Returns 0 for an empty list and throws if the list
     * is null.
     */
    public int getTotalFileSize() {
        int totalSize = 0;
        for (AvailableFile file : bookplateFiles) {
            totalSize += file.getFileSize();
        }
        return totalSize;
    }
}
