package com.torretro.android.core.http.stream;

/**
 * This handlers interface for interested
 * parties in streamed
 * HTTP network traffic
 */
public interface HttpStreamHandler
{

    public void onHttpBytesRead(int bytesRead);
    
    /**
     * Lets the stream side ask whether this handler wants the transfer stopped.
     */
    public boolean isCanceled();

}
