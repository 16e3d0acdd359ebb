package com.wk.usage.datastore;

import com.wk.usage.models.Usage;

import java.util.List;

/**
 * Holds usages between recording and upload.
 */
public interface IUsageDatastore {

    void addUsage(Usage usage);

    /**
     * The oldest stored usages, at most maxCount of them.
     */
    List<Usage> getPendingUsageData(int maxCount);

    /**
     * Removes the usages with these ids and returns how many were removed.
     */
    int deleteUploadedUsageData(List<String> usageIds);

    void close();
}
