/*
 * Wraps an OkHttp response to expose its status and headers, and releases it through close so it
 * can be used in try-with-resources; subclasses add ways to read the body.
 */
package com.torretro.android.core.http;

import com.torretro.android.core.utils.IOUtils;
import com.torretro.android.core.utils.StringUtils;

import java.io.Closeable;
import java.net.HttpURLConnection;

/**
 * Http 响应内容<br/>
 * <p/>
 * 封装了 OKHttp 的响应结果
 *
 */
public class HttpResponse implements Closeable {

    protected okhttp3.Response response;

    protected HttpResponse(okhttp3.Response response) throws HttpException {
        this.response = response;
    }

    /**
     * 是否成功
     */
    public boolean isOK() {
        // True only for exactly 200; other success codes such as 204 give false.
        return HttpURLConnection.HTTP_OK == getCode();
    }

    /**
     * @return http 响应码
     */
    public int getCode() {
        // A missing response object is reported as code 0.
        return response == null ? 0 : response.code();
    }

    /**
     * @return http 响应头
     */
    public String getHeader(String name) {
        return response.header(name);
    }

    /**
     * @return http 响应头
     */
    public String getHeader(String name, String defaultValue) {
        return response.header(name, defaultValue);
    }

    /**
     * @return http 响应头
     */
    public int getHeader(String key, int defaultValue) {
        String result = response.header(key);
        // An absent or empty header gives the default; a non-numeric value throws
        // NumberFormatException.
        return StringUtils.isNotEmpty(result) ? Integer.parseInt(result) : defaultValue;
    }

    @Override
    public void close() {
        if (response != null) {
            IOUtils.closeQuietly(response);
        }
    }

}
