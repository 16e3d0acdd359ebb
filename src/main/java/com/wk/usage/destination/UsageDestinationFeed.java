/*
 * Destination that sends nothing anywhere: it writes each usage to the debug log and then reports
 * every id in the batch as uploaded, so the caller treats the whole batch as delivered.
 */
package com.wk.usage.destination;

import android.content.Context;
import android.util.Log;

import com.wk.usage.models.Usage;

import java.util.ArrayList;
import java.util.List;

public class UsageDestinationFeed implements IUsageDestination {

    private static final String TAG = UsageDestinationFeed.class.getName();

    /**
     * The context is ignored.
     */
    @Override
    public void setApplicationContext(Context applicationContext) {
    }

    @Override
    public void uploadUsageData(List<Usage> usageList, IUsageDestinationCallBack usageDestinationCallBack) {
        /*
            A sample destination uploader: it only logs the usages and reports them as uploaded.
         */
        List<String> usageIds = new ArrayList<>();
        for (Usage usage : usageList) {
            usageIds.add(usage.getId());
            Log.d(getClass().getSimpleName(), "Usage:" + usage.toString());
        }

        // Called even for an empty list, and failure is never reported.
        usageDestinationCallBack.didUploadSuccessfully(usageIds);

    }

}
