package com.torretro.android.core.model;

/**
 * Outcome of a forgot-password request: status is 200 on success, 0 when the server could not be
 * reached and -1 for any other HTTP status; userMessage is the text to show (the server's reply on
 * success).
 */
public class ForgotPasswordResult {

    private final int status;
    private final String userMessage;

    public ForgotPasswordResult(int status, String userMessage) {
        this.status = status;
        this.userMessage = userMessage;
    }

    public int getStatus() {
        return status;
    }

    public String getUserMessage() {
        return userMessage;
    }
}
