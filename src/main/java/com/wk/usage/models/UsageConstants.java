package com.wk.usage.models;

/**
 * Holds shared key names only.
 */
public class UsageConstants {
    /*
        Key of the usage type.
     */
    public static final String kUsageType = "type";
}
