/*
 * Checked exception carrying only a message, for a device that is not registered.
 */
package com.torretro.android.core;

public class DeviceNotRegisteredException extends Exception {
    private static final long serialVersionUID = 1L;

    public DeviceNotRegisteredException(String message) {
        super(message);
    }
}
