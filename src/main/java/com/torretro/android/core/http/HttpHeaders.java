/*
 * Header-name constants that HttpRequest uses to set or clear request headers.
 */
package com.torretro.android.core.http;

public class HttpHeaders {

    /**
     * 用户代理
     */
    public static final String USER_AGENT = "User-Agent";

    /**
     * 内容类型
     */
    public static final String CONTENT_TYPE = "Content-Type";

}
