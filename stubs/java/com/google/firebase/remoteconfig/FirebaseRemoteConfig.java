// Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfig (not
// served; the Remote Config service is absent under Robolectric). A parameter's value is its local
// value if one is set, else the default the app set with setDefaultsAsync, else the static default
// ("" / false). Local values are this stand-in's settings hook: setLocalValue(key, value) puts them
// in a static map (for the process), where a real app would get them from the Firebase console.
// The Tasks returned are already complete.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {

    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static final Map<String, String> localValues = new ConcurrentHashMap<>();

    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private volatile FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Settings hook: sets (or, with null, removes) the local value of a parameter, which overrides
     * the app's default. Static: it holds for the whole process.
     */
    public void setLocalValue(String key, String value) {
        if (value == null) {
            localValues.remove(key);
        } else {
            localValues.put(key, value);
        }
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Replaces the defaults; values are kept as text (String.valueOf). */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                this.defaults.put(entry.getKey(), entry.getValue() instanceof byte[]
                        ? new String((byte[]) entry.getValue()) : String.valueOf(entry.getValue()));
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * Nothing to fetch: local values are read when asked for. The result tells whether any local
     * value is active.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(!localValues.isEmpty());
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        String value = localValues.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return new FirebaseRemoteConfigValue(value == null ? DEFAULT_VALUE_FOR_STRING : value);
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    /** As getValue(key).asBoolean(), but a value that is not a boolean gives false. */
    public boolean getBoolean(String key) {
        try {
            return getValue(key).asBoolean();
        } catch (IllegalArgumentException e) {
            return DEFAULT_VALUE_FOR_BOOLEAN;
        }
    }
}
