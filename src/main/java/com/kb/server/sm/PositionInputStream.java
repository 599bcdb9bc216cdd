/*
 * Wraps a stream and keeps a running count of the bytes consumed, so callers can ask for the
 * current offset with getPosition.
 */
package com.kb.server.sm;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** An input stream that counts the bytes read from it.
  */

public class PositionInputStream extends FilterInputStream {
    private long position = 0;

    public PositionInputStream(InputStream in) {
	super(in);
    }

    public int read() throws IOException {
	int c = super.read();
	// At end of stream read returns -1, which consumes nothing, so the count stays the same.
	if (c >= 0)
	    position++;
	return c;
    }

    public int read(byte[] b, int off, int len) throws IOException {
	int n = super.read(b, off, len);
	if (n > 0)
	    position += n;
	return n;
    }

    public long skip(long n) throws IOException {
	long skipped = super.skip(n);
	position += skipped;
	return skipped;
    }

    /**
     * Mark and reset would move the stream back without moving the count back.
     */
    public boolean markSupported() {
	return false;
    }

    public long getPosition() {
	return position;
    }
}
