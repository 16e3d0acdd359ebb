/*
 * Adds lazy JSON parsing of the cached body text into the given class, using a shared default Gson
 * unless a caller passes its own.
 */
package com.torretro.android.core.http;

import com.google.gson.Gson;

import okhttp3.Response;

/**
 * 响应内容支持自动反序列化<br/>
 */
public class HttpGsonResponse<T> extends HttpStringResponse {

    private static final Gson defaultGson = new Gson();

    private final Gson gson;
    private final Class<T> typeOfT;
    private T contentObject;

    protected HttpGsonResponse(Class<T> typeOfT, Response response) throws HttpException {
        this(defaultGson, typeOfT, response);
    }

    protected HttpGsonResponse(Gson gson, Class<T> typeOfT, Response response) throws HttpException {
        super(response);
        this.gson = gson;
        this.typeOfT = typeOfT;
    }

    public T getContentObject() throws HttpException {
        // The body is parsed on the first call and the result is kept; if the body is the JSON
        // literal null, the result stays null and is parsed again on each later call.
        if (contentObject == null) {
            contentObject = gson.fromJson(super.getContent(), typeOfT);
        }
        return contentObject;
    }

}
