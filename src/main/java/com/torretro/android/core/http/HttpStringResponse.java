/*
 * Reads the response body as text once and keeps it, so repeated getContent calls and the Gson
 * subclass all reuse the same string.
 */
package com.torretro.android.core.http;

import java.io.IOException;

/**
 * 响应内容为字符串模式
 */
public class HttpStringResponse extends HttpResponse {

    /**
     * 文本响应
     */
    private String content = null;

    protected HttpStringResponse(okhttp3.Response response) throws HttpException {
        super(response);
    }

    /**
     * @return 响应内容
     */
    public String getContent() throws HttpException {
        if (this.content == null) {
            try {
                // An OkHttp body can be consumed only once, which is why the text is cached.
                this.content = response.body().string();
            } catch (IOException e) {
                throw new HttpException(e);
            }
        }

        return this.content;
    }
}
