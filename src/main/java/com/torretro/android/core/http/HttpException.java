/*
 * Checked exception that HttpRequest and HttpStringResponse use to wrap I/O failures.
 */
package com.torretro.android.core.http;

/**
 * Http 相关异常
 *
 */
public class HttpException extends Exception {

    public HttpException(Throwable throwable) {
        super(throwable);
    }
}
