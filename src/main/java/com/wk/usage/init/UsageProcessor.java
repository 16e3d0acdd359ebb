/*
 * Moves usages from the app into a datastore, and later from the datastore to a destination.
 * addUsage enriches each usage with app, device and account info on a background thread and stores
 * it; a single-thread scheduler, or forceUploadUsages on demand, reads a pending batch and hands
 * it to the destination supplied by the service callback, then deletes the ids that destination
 * reports as uploaded. Every datastore call holds the processor's monitor, so writes, reads,
 * deletes and close never overlap. setUsageEventServiceCallback must be called before usages are
 * added or uploads run.
 */
package com.wk.usage.init;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.wk.usage.datastore.IUsageDatastore;
import com.wk.usage.destination.IUsageDestinationCallBack;
import com.wk.usage.models.Usage;
import com.wk.usage.models.UsageAppInfo;
import com.wk.usage.models.UsageDeviceInfo;
import com.wk.usage.service.IUsageEventServiceCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UsageProcessor {

    private final static String TAG = UsageProcessor.class.getName();
    /**
     * Seconds before the first scheduled upload cycle.
     */
    private static final long INITIAL_DELAY = 20;

    private IUsageDatastore datastore;
    private IUsageEventServiceCallback usageEventServiceCallback;
    /**
     * One thread, so scheduled upload cycles never run concurrently with each other.
     */
    private ScheduledExecutorService scheduledPool = Executors.newScheduledThreadPool(1);
    private Handler handler;

    private UsageProcessor() {
    }

    public UsageProcessor(IUsageDatastore datastore) {
        this.datastore = datastore;
    }


    /**
     * The callback is read when the task runs, not when addUsage is called, so it must be set by
     * then.
     */
    public void addUsage(final Usage usage) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                doAddUsage(usage,
                        usageEventServiceCallback.usageInfoProvider().getUsageAppInfo(),
                        usageEventServiceCallback.usageInfoProvider().getUsageDeviceInfo(),
                        usageEventServiceCallback.usageAccountInfo());
            }
        });
    }

    void doAddUsage(Usage usage, UsageAppInfo usageAppInfo, UsageDeviceInfo usageDeviceInfo, Map accounInfo){
        try{
            Usage usageEnriched = enrichUsage(usage,usageAppInfo,usageDeviceInfo,accounInfo);
            // Guarded so the write cannot interleave with a batch read, a delete or close.
            synchronized (this) {
                datastore.addUsage(usageEnriched);
            }
        }catch (Exception ex){
            Log.d(TAG, "Exception while adding Usage: " + ex.getMessage());
        }
    }

    /**
     * Mutates and returns the same instance; any info already set on the usage is overwritten.
     */
    Usage enrichUsage(Usage usage, UsageAppInfo usageAppInfo, UsageDeviceInfo usageDeviceInfo, Map accounInfo){
        usage.setUsageDeviceInfo(usageDeviceInfo);
        usage.setUsageAppInfo(usageAppInfo);
        usage.setAccountInfo(accounInfo);
        return usage;
    }


    /**
     * The Handler binds to the calling thread's Looper, so the read and upload run on that thread,
     * which must have a Looper.
     */
    public void forceUploadUsages() {
        handler = new Handler();
        handler.post(new RunnableBackgroundDestinationProcessing());
    }

    public void initializeBackgroundServices() {
        Log.d(TAG, "DEBUG: initializing background service");
        // The interval is read once here; a later change to the callback's value does not
        // reschedule.
        scheduledPool.scheduleAtFixedRate(new RunnableBackgroundDestinationProcessing(), INITIAL_DELAY, uploadIntervalInSeconds(), TimeUnit.SECONDS);
    }

    public void stopRecurringService() {
        if (scheduledPool != null) {
            // Stops future cycles; a cycle already running finishes.
            scheduledPool.shutdown();
        }
        // Taken so close waits for any datastore call in progress.
        synchronized (this) {
            if (this.datastore != null) {
                this.datastore.close();
            }
        }
    }

    public void setUsageEventServiceCallback(IUsageEventServiceCallback usageEventServiceCallback) {
        this.usageEventServiceCallback = usageEventServiceCallback;
    }

    void doUploadUsageData(List<Usage> usageList) {
        Log.d(TAG, "DEBUG: running update cycle");
        if (usageList.size() > 0) {
            this.usageEventServiceCallback.usageDestination().uploadUsageData(usageList, new IUsageDestinationCallBack() {
                @Override
                public void didUploadSuccessfully(List<String> usageIds) {
                    // The lock is taken here because the destination may call back on another
                    // thread.
                    synchronized (UsageProcessor.this) {
                        int result = datastore.deleteUploadedUsageData(usageIds);
                        Log.d(TAG, "After deleting:" + String.valueOf(result));
                    }
                }
                @Override
                public void didUploadFailed() {

                }
            });
        }
    }

    /**
     * Falls back to 10 seconds only when no callback has been set.
     */
    int uploadIntervalInSeconds() {
        //Default
        int uploadIntervalInSeconds = 10;
        if (this.usageEventServiceCallback != null) {
            uploadIntervalInSeconds = this.usageEventServiceCallback.uploadIntervalInSeconds();
        }
        return uploadIntervalInSeconds;
    }

    int uploadBatchCount() {
        //Default
        int batchCount = 60;
        if (this.usageEventServiceCallback != null) {
            batchCount = this.usageEventServiceCallback.uploadBatchCount();
        }
        return batchCount;
    }


    class RunnableBackgroundDestinationProcessing implements Runnable {
        @Override
        public void run() {
            // Catching here matters: an exception escaping a scheduleAtFixedRate task would cancel
            // all later runs.
            try {
                List<Usage> usageList;
                synchronized (UsageProcessor.this) {
                    usageList = datastore.getPendingUsageData(uploadBatchCount());
                }
                // Called outside the lock so a slow destination does not block addUsage writes.
                doUploadUsageData(usageList);
            } catch (Exception ex) {
                Log.d(TAG, "Exception while uploading Usages: " + ex.getMessage());
            }
        }
    }
}
