/*
 * Wraps another input stream and counts the bytes actually returned to callers; end-of-stream
 * results (-1) are never added, and getBytesRead reports the running total.
 */
package com.torretro.android.core.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends FilterInputStream {
	private int bytesRead;

	public CountingInputStream(InputStream in) {
		super(in);
		bytesRead = 0;
	}

	public int getBytesRead() {
		return bytesRead;
	}

	@Override
	public int read() throws IOException {
		int bytes = super.read();

		if (bytes != -1)
			++bytesRead;

		return bytes;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		// Reads from the wrapped stream directly, because FilterInputStream's one-argument read
		// calls the three-argument read, which already adds to the count, so going through super
		// would count each byte twice.
		int bytes = in.read(buffer);

		if (bytes != -1)
			bytesRead += bytes;

		return bytes;
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		int bytes = super.read(buffer, byteOffset, byteCount);

		if (bytes != -1)
			bytesRead += bytes;

		return bytes;
	}
}
