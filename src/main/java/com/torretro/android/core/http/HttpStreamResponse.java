/*
 * Exposes the response body as a raw stream, or copies it into an OutputStream in fixed-size
 * chunks, reporting progress and checking for cancellation after each chunk.
 */
package com.torretro.android.core.http;

import com.torretro.android.core.http.stream.HttpStreamHandler;
import com.torretro.android.core.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 响应内容为流模式
 */
public class HttpStreamResponse extends HttpResponse {

    protected HttpStreamResponse(okhttp3.Response response) throws HttpException {
        super(response);
    }

    /**
     * @return 流式响应内容
     */
    public InputStream getStream() {
        return response.body().source().inputStream();
    }


    /**
     * 将响应内容写到输出流
     *
     * @return 写入成功返回 true，没写完就被取消了返回 false
     */
    public boolean streamTo(OutputStream out) throws IOException {
        // Uses 1024-byte chunks and no handler, so it copies until the body ends or an I/O error
        // is thrown.
        return streamTo(out, 1024, null);
    }

    /**
     * 将响应内容写到输出流
     *
     * @return 写入成功返回 true，没写完就被取消了返回 false
     */
    public boolean streamTo(OutputStream out, int size, HttpStreamHandler handler) throws IOException {
        byte[] buffer = new byte[size];
        int length;
        try {
            // The source's read returns -1 at the end of the body, which ends the loop.
            // Cancellation is checked only after a chunk has been written. out is closed on every
            // path, but the response itself stays open.
            while ((length = response.body().source().read(buffer)) > 0) {
                out.write(buffer, 0, length);

                if (handler != null) {
                    handler.onHttpBytesRead(length);

                    if (handler.isCanceled()) {
                        return false;
                    }
                }
            }
        } finally {
            IOUtils.closeQuietly(out);
        }

        return true;
    }

}
