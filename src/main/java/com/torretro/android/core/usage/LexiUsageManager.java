/*
 * Connects the app to the usage library by building a UsageEventManager driven by a callback. The
 * callback supplies the event destination, device info, account details and upload settings.
 * logUsage and stopRecordingUsage act only while the ServerInfoDataManager flag allows tracking,
 * whereas forceUpload always asks the manager to send queued events.
 */
package com.torretro.android.core.usage;

import android.content.Context;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.torretro.android.core.managers.SharedPreferencesManager;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.service.edge.ServerInfoDataManager;
import com.wk.usage.destination.IUsageDestination;
import com.wk.usage.models.Usage;
import com.wk.usage.models.UsageInfoProvider;
import com.wk.usage.service.IUsageEventServiceCallback;
import com.wk.usage.service.UsageEventManager;

import java.util.Map;

public class LexiUsageManager {
    LexiApplication mApplication;
    LexiUsageDestinationFeed lexiUsageDestinationFeed;
    Context context;

    private UsageInfoProvider usageInfoProvider;
    private UsageEventManager usageEventManager;
    /**
     * The callback reads the fields when the library calls it, so it returns whatever destination
     * and provider the constructor has set by then. Uploads are configured for a 60-second
     * interval and batches of 20 events.
     */
    private IUsageEventServiceCallback usageEventServiceCallback = new IUsageEventServiceCallback() {
        @Override
        public IUsageDestination usageDestination() {
            return lexiUsageDestinationFeed;
        }

        @Override
        public UsageInfoProvider usageInfoProvider() {
            return usageInfoProvider;
        }

        @Override
        public Map<String, Object> usageAccountInfo() {

            // A Gson round trip turns the stored account object into a generic map, in which
            // nested objects become maps and numbers become Double. A null account produces null,
            // which is returned unchanged.
            Gson gson = new Gson();
            Map<String, Object> translatedJson = gson.fromJson(gson.toJson(SharedPreferencesManager.Companion.getInstance(context).getAccountInfo()), new TypeToken<Map<String, Object>>() {
            }.getType());
            if (translatedJson != null) {
                // Drop the entitlement list and display-only fields from the SSO member details
                Map<String, Object> ssoMemberDetails = (Map<String, Object>) translatedJson.get("ssoMemberDetails");
                if (ssoMemberDetails != null) {
                    ssoMemberDetails.remove("entitlements");
                    ssoMemberDetails.remove("industryDisplay");
                    ssoMemberDetails.remove("occupationDisplay");
                    ssoMemberDetails.remove("practiceSettingDisplay");
                    ssoMemberDetails.remove("roleDisplay");
                    ssoMemberDetails.remove("specialtyDisplay");
                }
            }
            return translatedJson;
        }

        @Override
        public int uploadIntervalInSeconds() {
            return 60;
        }

        @Override
        public int uploadBatchCount() {
            return 20;
        }
    };

    public LexiUsageManager(Context context){

        this.context = context;

        mApplication = (LexiApplication) context.getApplicationContext();
        usageInfoProvider = new UsageInfoProvider(context);
        // The manager is created before the destination feed field is assigned; the callback reads
        // that field only when it is invoked.
        usageEventManager = new UsageEventManager(context, usageEventServiceCallback);
        lexiUsageDestinationFeed = LexiUsageDestinationFeed.getInstance();
        lexiUsageDestinationFeed.setApplicationContext(mApplication);
    }

    public void stopRecordingUsage(){
        if(isFeatureFlagOn()){
            usageEventManager.onDestroy();
        }
    }

    public Map<String, Object> getUsageAccountInfo(){
        return usageEventServiceCallback.usageAccountInfo();
    }

    public void logUsage(Usage usage){

        if(isFeatureFlagOn()){

            usageEventManager.processEvent(usage);
        }
    }

    private Boolean isFeatureFlagOn(){
        // The flag is checked on every call, so a change in server settings takes effect from the
        // next event.
        return ServerInfoDataManager.Companion.getInstance(context).shouldTrackUsage();
    }

    public void forceUpload(){
        usageEventManager.forceUploadUsages();
    }
}
