/*
 * Contract for sending a batch of usages somewhere, reporting the outcome through the given
 * callback.
 */
package com.wk.usage.destination;

import android.content.Context;

import com.wk.usage.models.Usage;

import java.util.List;

public interface IUsageDestination {

    void uploadUsageData(List<Usage> usageList,IUsageDestinationCallBack usageDestinationCallBack);

    void setApplicationContext(Context applicationContext);
}
