// Stand-in for Firebase Crashlytics' com.google.firebase.crashlytics.CustomKeysAndValues (not
// served): a set of custom keys for FirebaseCrashlytics.setCustomKeys.
package com.google.firebase.crashlytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CustomKeysAndValues {

    final Map<String, String> keysAndValues;

    private CustomKeysAndValues(Builder builder) {
        keysAndValues = Collections.unmodifiableMap(new LinkedHashMap<>(builder.keysAndValues));
    }

    public static class Builder {
        private final Map<String, String> keysAndValues = new LinkedHashMap<>();

        /**
         * Only strings; Crashlytics' builder also has putBoolean, putDouble, putFloat, putInt and
         * putLong.
         */
        public Builder putString(String key, String value) {
            keysAndValues.put(key, value);
            return this;
        }

        public CustomKeysAndValues build() {
            return new CustomKeysAndValues(this);
        }
    }
}
