/*
 * Checked exception that carries only a message string.
 */
package com.torretro.android.core.exceptions;

public class ServerErrorException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServerErrorException(String message) {
        super(message);
    }

    /**
     * Only e's message is copied; the cause and its stack trace are not kept, and a null e throws
     * NullPointerException.
     */
    public ServerErrorException(Exception e) {
        super(e.getMessage());
    }

}
