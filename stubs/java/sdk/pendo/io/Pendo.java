// Stand-in for the Pendo SDK's sdk.pendo.io.Pendo (not served; the Pendo service is absent under
// Robolectric). It keeps the app key given to setup and the current session (visitor id, account
// id and their data) in memory; nothing is sent. A session started before setup is ignored, as the
// SDK does; endSession clears it.
package sdk.pendo.io;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Pendo {

    private static final String TAG = "Pendo";

    private static String appKey;
    private static String visitorId;
    private static String accountId;
    private static Map<String, Object> visitorData = Collections.emptyMap();
    private static Map<String, Object> accountData = Collections.emptyMap();

    private Pendo() {
    }

    /** options and callback: the SDK's PendoOptions and phases callback; no caller passes one. */
    public static synchronized void setup(Context context, String appKey, Object options, Object callback) {
        if (context == null || appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("Pendo.setup needs a context and an app key");
        }
        Pendo.appKey = appKey;
    }

    public static synchronized void startSession(String visitorId, String accountId,
            Map<String, ?> visitorData, Map<String, ?> accountData) {
        if (appKey == null) {
            Log.w(TAG, "startSession before setup: ignored");
            return;
        }
        Pendo.visitorId = visitorId;
        Pendo.accountId = accountId;
        Pendo.visitorData = visitorData == null ? Collections.<String, Object>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, Object>(visitorData));
        Pendo.accountData = accountData == null ? Collections.<String, Object>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, Object>(accountData));
    }

    public static synchronized void endSession() {
        visitorId = null;
        accountId = null;
        visitorData = Collections.emptyMap();
        accountData = Collections.emptyMap();
    }

    /** The current session's visitor id, or null when there is no session. */
    public static synchronized String getVisitorId() {
        return visitorId;
    }

    /** The current session's account id, or null when there is no session. */
    public static synchronized String getAccountId() {
        return accountId;
    }

    /** The current session's visitor data (empty when there is no session). */
    public static synchronized Map<String, Object> getVisitorData() {
        return visitorData;
    }

    /** The current session's account data (empty when there is no session). */
    public static synchronized Map<String, Object> getAccountData() {
        return accountData;
    }
}
