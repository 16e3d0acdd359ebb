package com.torretro.android.core;

/**
 * Build constants in the form the Android Gradle build generates for this module. The Maven build
 * generates none, so this file stands in the sources; BUILD_TYPE names a debug build.
 */
public final class BuildConfig {
  public static final String BUILD_TYPE = "debug";
}
