/*
 * Upload outcome: the ids that were sent, or a failure with no details.
 */
package com.wk.usage.destination;

import java.util.List;

public interface IUsageDestinationCallBack {

    void didUploadSuccessfully(List<String> usageIds);

    void didUploadFailed();
}
