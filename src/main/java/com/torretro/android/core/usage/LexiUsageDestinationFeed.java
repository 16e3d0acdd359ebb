/*
 * Uploads batches of usage records to a remote endpoint through a Retrofit service and reports
 * accepted record ids back to the caller. A single shared instance is created lazily, and
 * setApplicationContext must be called before uploadUsageData, which reads the target URL and
 * device id from shared preferences. A class-wide flag allows only one upload in flight:
 * uploadUsageData claims it before enqueueing, and both callbacks release it. Duplicate ids are
 * removed from the passed list in place before sending. Errors are logged through the analytics
 * manager.
 */
package com.torretro.android.core.usage;

import android.content.Context;

import com.torretro.android.core.managers.SharedPreferencesManager;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.service.edge.EdgeServiceAPIClient;
import com.torretro.android.core.service.edge.LexiMobileAuthEdgeServiceLegacy;
import com.torretro.android.core.utils.FirebaseAnalyticsManager;
import com.torretro.android.core.utils.StringUtils;
import com.wk.usage.destination.IUsageDestination;
import com.wk.usage.destination.IUsageDestinationCallBack;
import com.wk.usage.models.Usage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LexiUsageDestinationFeed implements IUsageDestination {
    LexiApplication mApplicationContext;
    private static LexiUsageDestinationFeed instance;
    /**
     * True while an upload is enqueued and waiting for its callback; read and written only under
     * the class monitor.
     */
    private static Boolean isEventsCallRunning = false;
    private static final String TAG = LexiUsageDestinationFeed.class.getName();

    private LexiUsageDestinationFeed() {

    }

    /**
     * Checks again under the class lock, so concurrent first callers get one instance.
     */
    public static LexiUsageDestinationFeed getInstance() {
        if (instance == null) {
            synchronized (LexiUsageDestinationFeed.class) {
                if (instance == null) {
                    instance = new LexiUsageDestinationFeed();
                }
            }
        }
        return instance;
    }

    @Override
    public void setApplicationContext(Context applicationContext) {
        // The context must be a LexiApplication, or the cast throws ClassCastException.
        mApplicationContext = (LexiApplication) applicationContext;
    }

    /**
     * Tests and claims the flag in one locked step; it returns false when an upload is already
     * running, and the caller then skips this batch.
     */
    private static boolean checkAndSetIsEventsCallRunning() {
        synchronized (LexiUsageDestinationFeed.class) {
            if (!isEventsCallRunning) {
                isEventsCallRunning = true;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Being static synchronized, this locks the same class monitor as
     * checkAndSetIsEventsCallRunning.
     */
    private static synchronized void resetIsEventsCallRunning() {
            isEventsCallRunning = false;
    }

    @Override
    public void uploadUsageData(final List<Usage> usages, final IUsageDestinationCallBack usageDestinationCallBack) { // Implementation to push the events to your server.
        LexiApplication lexiApplication = mApplicationContext;
        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.Companion.getInstance(lexiApplication);
        String eventUrl = sharedPreferencesManager.getUsageEventsTargetUrl();
        // The flag check comes last, so it is claimed only after the other conditions pass; when
        // any condition fails, nothing is sent and the callback is never called.
        if (!StringUtils.isEmpty(sharedPreferencesManager.getDeviceIdKeychain()) && !eventUrl.equals("") &&
                LexiApplication.isOnline() && checkAndSetIsEventsCallRunning()) {
                LexiMobileAuthEdgeServiceLegacy lexiMobileAuthEdgeServiceLegacy = EdgeServiceAPIClient.Companion.getClient(lexiApplication).getLexiMobileEdgeServiceAuthLegacy();
                // This changes the caller's list, so the ids reported on success are the
                // deduplicated ones.
                removeDuplicateIds(usages);
                lexiMobileAuthEdgeServiceLegacy.uploadUsages(usages).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // Released first, so a later upload can start whether or not this response
                        // succeeded.
                        resetIsEventsCallRunning();
                        if (response.isSuccessful()) {
                            List<String> ids = new ArrayList<>();
                            for (Usage usage : usages){
                                ids.add(usage.getId());
                            }
                            usageDestinationCallBack.didUploadSuccessfully(ids);
                        }
                        else{
                            try {
                                // A non-success response only logs the error body, and the
                                // callback is not notified.
                                FirebaseAnalyticsManager.INSTANCE.logUploadingUsageEventError(response.errorBody().string());
                            } catch (IOException e) {
                                FirebaseAnalyticsManager.INSTANCE.logUploadingUsageEventError(e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // Network failures release the flag and log, without notifying the
                        // callback.
                        resetIsEventsCallRunning();
                        if (t.getMessage() != null)
                            FirebaseAnalyticsManager.INSTANCE.logUploadingUsageEventError(t.getMessage());
                        t.printStackTrace();
                    }
                });
        }
    }

    public static void removeDuplicateIds(List<Usage> list) {
        Set set = new HashSet();
        // Keep only the first usage for each id
        for (Iterator itr = list.iterator(); itr.hasNext();) {
            // add returns false for an id already seen, so the later entry is removed through the
            // iterator, which avoids ConcurrentModificationException; ids a, b, a become a, b.
            if (!set.add(((Usage) itr.next()).getId())) {
                itr.remove();
            }
        }
    }
}
