package com.wk.usage.service;

import com.wk.usage.destination.IUsageDestination;
import com.wk.usage.models.UsageInfoProvider;

import java.util.Map;

/**
 * What the app supplies to the usage pipeline: where usages go, the app and device info and the
 * account info added to each usage, and how often and in what batches they are uploaded.
 */
public interface IUsageEventServiceCallback {

    IUsageDestination usageDestination();

    UsageInfoProvider usageInfoProvider();

    Map<String, Object> usageAccountInfo();

    int uploadIntervalInSeconds();

    int uploadBatchCount();
}
