package com.torretro.android.core.utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A collection of input/output utilities.
 */
public class IOUtils {

    /**
     * Read an input stream and produce a string from it.
     *
     * @param inputStream The input stream to read from. This stream will be closed by this
     *                    function.
     * @return A string built from input stream.
     * @throws IOException If any problem is encountered while reading from the stream.
     */
    public static String readInputStreamToString(InputStream inputStream)
            throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so every line, the last one included, gets '\n'
                // appended. For example, "a\r\nb" becomes "a\nb\n", and an empty stream gives "".
                builder.append(line).append('\n');
            }
        } finally {
            // Closing the reader also closes inputStream, so the second call only repeats that
            // close.
            closeQuietly(reader);
            closeQuietly(inputStream);
        }
        return builder.toString();
    }

    /**
     * Close a Closeable, ignore any exceptions.
     *
     * @param closeable The closeable to close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; runtime exceptions from close still propagate.
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
