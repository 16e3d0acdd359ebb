// Stand-in for Google Play services' com.google.android.gms.security.ProviderInstaller: on a device
// it updates the security provider through Play services. The JVM under Robolectric already has a
// current TLS provider, so there is nothing to install and it returns normally.
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public final class ProviderInstaller {

    private ProviderInstaller() {
    }

    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        if (context == null) {
            throw new NullPointerException("Context must not be null");
        }
    }
}
