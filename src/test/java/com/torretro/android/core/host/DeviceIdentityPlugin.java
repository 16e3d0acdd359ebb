package com.torretro.android.core.host;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part of a device: Robolectric gives no ANDROID_ID, which a real device always has and the app reads
 * while it starts (MsalConfigs). Set before the application is created.
 */
public final class DeviceIdentityPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5a1d0c3e9b7f4a21");
    }
}
