/*
 * Checked exception that carries only a message and adds no fields or behavior.
 */
package com.torretro.android.core.exceptions;

public class DeviceNotRegisteredException extends Exception {

    private static final long serialVersionUID = 1L;

    public DeviceNotRegisteredException(String message) {
        super(message);
    }

}
