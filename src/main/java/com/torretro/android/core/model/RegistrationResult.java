/*
 * Reports the outcome of a registration or login attempt: a status code, a message for the user
 * and optional message arguments. The arguments stay null when the two-argument constructor is
 * used.
 */
package com.torretro.android.core.model;

public class RegistrationResult
{
    /**
     * The codes fall into two ranges: 101 to 113 for the plain names and 0 to 6 for the LC_ names.
     * Within each range every value is distinct, so a status maps to exactly one name in its
     * range.
     */
    public static final int ACCOUNT_DNE = 105;
    public static final int BAD_PASSWORD = 108;
    public static final int BAD_PASSWORD_OR_DEVICE_LIMIT_EXCEEDED = 104;
    public static final int DEVICE_CONFLICT = 103;
    public static final int DEVICE_LIMIT_EXCEEDED = 107;
    public static final int LC_ALREADY_REGISTERED = 4;
    public static final int LC_BAD_LOGIN = 5;
    public static final int LC_EMAIL_NOT_FOUND = 3;
    public static final int LC_NO_RESET_AVAIL = 6;
    public static final int LC_SUCCESS = 1;
    public static final int LC_TOO_MANY_DEVICES = 2;
    public static final int LC_UNKNOWN_ERROR = 0;
    public static final int MFA_CANCELLED = 112;
    public static final int MFA_FAILED = 113;
    public static final int NETWORK_ERROR = 102;
    public static final int NO_RESET_AVAIL = 109;
    public static final int OK = 101;
    public static final int OK_GOT_ENCRYPTION_KEY= 110;
    public static final int OK_GOT_ENCRYPTION_KEY_NO_ACTIVE_PRODUCTS = 111;
    public static final int SERVER_ERROR = 106;
    private int status;
    private String userMessage;
    /**
     * Returned by getArgs as the same array that was passed in.
     */
    private String args[];

    public RegistrationResult(int status, String message)
    {
        this.status = status;
        userMessage = message;
    }

    public RegistrationResult(int status, String message, String args[])
    {
        this.status = status;
        userMessage = message;
        this.args = args;
    }

    public String[] getArgs()
    {
        return args;
    }

    public int getStatus()
    {
        return status;
    }

    public String getUserMessage()
    {
        return userMessage;
    }
}
