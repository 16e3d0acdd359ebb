/*
 * Builds HTTP calls through OkHttp with fluent setters that each change one Request.Builder and
 * return this. A to*Response method runs the call synchronously and wraps the OkHttp response as a
 * string, Gson or stream response. All instances share one client with 60-second connect and read
 * timeouts. The User-Agent starts as this package's name until init replaces it, so init must run
 * before requests are created if they are to carry the full agent.
 */
package com.torretro.android.core.http;

import android.os.Build;

import com.google.gson.Gson;
import com.torretro.android.core.R;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.utils.AppUtil;
import com.torretro.android.core.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Http 请求对象
 * <p/>
 * 基于 OKHttp库实现
 *
 */
public class HttpRequest {

    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private static String DEFAULT_USER_AGENT = HttpRequest.class.getPackage().getName();

    /**
     * 初始化 HttpRequest
     *
     * @param application Lexi 的应用对象
     */
    public static void init(LexiApplication application) {
        String version = AppUtil.Companion.getInstance(application).appVersion();

        //全局用户代理
        DEFAULT_USER_AGENT = String.format("%s/%s %s(%s) Android/%s SQLite/%s",
                application.getResources().getString(R.string.user_agent),
                version,
                Build.MODEL,
                Build.DEVICE,
                Build.VERSION.RELEASE,
                application.getAccountManager().getHistoryDb().getVersion());
    }

    private final Request.Builder builder;

    public HttpRequest() {
        this.builder = new Request.Builder();
        // Every request starts as a GET with the default agent; later calls can override both.
        this.get().userAgent(DEFAULT_USER_AGENT);
    }

    /**
     * 设置用户标识
     */
    public HttpRequest userAgent(String userAgent) {
        this.builder.header(HttpHeaders.USER_AGENT, userAgent);
        return this;
    }

    public HttpRequest get() {
        // Only post sets Content-Type, so clearing it here keeps a body-less GET or HEAD from
        // carrying one left over from an earlier post.
        this.builder.removeHeader(HttpHeaders.CONTENT_TYPE);
        this.builder.get();
        return this;
    }

    public HttpRequest head() {
        this.builder.removeHeader(HttpHeaders.CONTENT_TYPE);
        this.builder.head();
        return this;
    }

    public HttpRequest url(CharSequence url) {
        this.builder.url(url.toString());
        return this;
    }

    public HttpRequest addHeader(String name, String value) {
        // Appends rather than replaces, so a name set twice is sent twice; userAgent uses
        // header(), which replaces.
        this.builder.addHeader(name, value);
        return this;
    }

    public HttpRequest post(String mimeType, File file) {
        addHeader(HttpHeaders.CONTENT_TYPE, mimeType);
        this.builder.post(RequestBody.create(MediaType.parse(mimeType), file));
        return this;
    }

    public HttpRequest post(String mimeType, CharSequence body) {
        addHeader(HttpHeaders.CONTENT_TYPE, mimeType);
        this.builder.post(RequestBody.create(MediaType.parse(mimeType), body.toString()));
        return this;
    }

    public HttpRequest postFormData(CharSequence formData) {
        return post("application/x-www-form-urlencoded", formData);
    }

    public HttpRequest postJSON(CharSequence jsonData) {
        return post("application/json; charset=utf-8", jsonData);
    }

    public HttpRequest postXML(CharSequence xmlData) {
        return post("application/xml; charset=utf-8", xmlData);
    }

    /**
     * @return 字符串响应内容
     */
    public HttpStringResponse toStringResponse() throws HttpException {
        return new HttpStringResponse(getOkHttpResponse());
    }

    /**
     * 返回 Gson 响应内容，自动反序列化为指定的对象
     *
     * @return Gson 响应内容
     */
    public <T> HttpGsonResponse<T> toGsonResponse(Class<T> typeOfT) throws HttpException {
        return new HttpGsonResponse<T>(typeOfT, getOkHttpResponse());
    }

    public <T> HttpGsonResponse<T> toGsonResponse(Gson gson, Class<T> typeOfT) throws HttpException {
        return new HttpGsonResponse<T>(gson, typeOfT, getOkHttpResponse());
    }

    /**
     * @return 流响应内容
     */
    public HttpStreamResponse toStreamResponse() throws HttpException {
        return new HttpStreamResponse(getOkHttpResponse());
    }

    /**
     * Blocks the calling thread until the response headers arrive or a timeout passes. A non-200
     * status is still returned normally; only an I/O failure becomes an HttpException. The
     * returned response keeps its body open until the wrapping object is closed.
     */
    private okhttp3.Response getOkHttpResponse() throws HttpException {
        okhttp3.Response okHttpResponse = null;
        try {
            Request request = builder.build();
            okHttpResponse = httpClient.newCall(request).execute();
            return okHttpResponse;
        } catch (IOException e) {
            IOUtils.closeQuietly(okHttpResponse);
            throw new HttpException(e);
        }
    }
}
