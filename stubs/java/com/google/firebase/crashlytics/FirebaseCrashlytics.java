// Stand-in for Firebase Crashlytics' com.google.firebase.crashlytics.FirebaseCrashlytics (not
// served; the Crashlytics service is absent under Robolectric). Custom keys (as text, like the
// reports carry them) and recorded non-fatal exceptions are kept in memory; each recorded report
// holds the keys set at that moment. Nothing is sent.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private final List<Report> reports = new ArrayList<>();
    private volatile boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Whether reports would be sent; they are kept in memory either way. */
    public boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }

    public synchronized void recordException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        reports.add(new Report(throwable, new LinkedHashMap<>(customKeys)));
    }

    public void setCustomKey(String key, boolean value) {
        putKey(key, Boolean.toString(value));
    }

    public void setCustomKey(String key, double value) {
        putKey(key, Double.toString(value));
    }

    public void setCustomKey(String key, float value) {
        putKey(key, Float.toString(value));
    }

    public void setCustomKey(String key, int value) {
        putKey(key, Integer.toString(value));
    }

    public void setCustomKey(String key, long value) {
        putKey(key, Long.toString(value));
    }

    public void setCustomKey(String key, String value) {
        putKey(key, value);
    }

    public synchronized void setCustomKeys(CustomKeysAndValues keysAndValues) {
        for (Map.Entry<String, String> entry : keysAndValues.keysAndValues.entrySet()) {
            putKey(entry.getKey(), entry.getValue());
        }
    }

    /** The custom keys currently set (a copy). */
    public synchronized Map<String, String> getCustomKeys() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(customKeys));
    }

    /** The non-fatal exceptions recorded so far (a copy), oldest first. */
    public synchronized List<Report> getRecordedReports() {
        return Collections.unmodifiableList(new ArrayList<>(reports));
    }

    private synchronized void putKey(String key, String value) {
        if (key != null) {
            customKeys.put(key, value);
        }
    }

    /** One recorded exception and the custom keys it was recorded with. */
    public static final class Report {
        private final Throwable throwable;
        private final Map<String, String> customKeys;

        Report(Throwable throwable, Map<String, String> customKeys) {
            this.throwable = throwable;
            this.customKeys = Collections.unmodifiableMap(customKeys);
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public Map<String, String> getCustomKeys() {
            return customKeys;
        }
    }
}
