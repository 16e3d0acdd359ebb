package com.wk.usage.service;

import android.content.Context;

import com.wk.usage.datastore.UsageSQLiteDatastore;
import com.wk.usage.init.UsageProcessor;
import com.wk.usage.models.Usage;

/**
 * Entry point of the usage pipeline: events are queued in the datastore and uploaded in batches,
 * on the callback's interval, to the callback's destination.
 */
public class UsageEventManager {

    private final UsageProcessor usageProcessor;

    /**
     * Starts the recurring upload right away; the interval is read from the callback now.
     */
    public UsageEventManager(Context context, IUsageEventServiceCallback usageEventServiceCallback) {
        usageProcessor = new UsageProcessor(new UsageSQLiteDatastore(context.getApplicationContext()));
        usageProcessor.setUsageEventServiceCallback(usageEventServiceCallback);
        usageProcessor.initializeBackgroundServices();
    }

    public void processEvent(Usage usage) {
        usageProcessor.addUsage(usage);
    }

    /**
     * Runs one upload cycle now, on the calling thread's Looper.
     */
    public void forceUploadUsages() {
        usageProcessor.forceUploadUsages();
    }

    /**
     * Stops the recurring upload and closes the datastore; queued usages stay stored.
     */
    public void onDestroy() {
        usageProcessor.stopRecurringService();
    }
}
