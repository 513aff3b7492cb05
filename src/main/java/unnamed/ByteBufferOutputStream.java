/*
 * Wraps a ByteBuffer as an OutputStream, so each write puts bytes at the buffer's current position
 * and advances it. A write that would go past the buffer's limit throws EOFException; the buffer
 * is never grown.
 */
package unnamed;

import java.io.EOFException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public final class ByteBufferOutputStream extends OutputStream {
    public final ByteBuffer buffer;

    public ByteBufferOutputStream(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void write(int b) throws EOFException {
        // A full buffer gives EOFException here, not ByteBuffer's BufferOverflowException, which
        // keeps the failure inside the IOException family that OutputStream callers expect.
        if (!this.buffer.hasRemaining()) {
            throw new EOFException("Output ByteBuffer has no bytes remaining.");
        } else {
            this.buffer.put((byte) b);
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws EOFException {
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || off > b.length || len < 0
                   || off + len > b.length || off + len < 0) {
            // The off + len < 0 test catches int overflow: with off 1 and len Integer.MAX_VALUE,
            // the sum wraps negative and so slips past the > b.length test.
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            // An empty write returns before the space check, so it succeeds even on a full buffer.
            return;
        } else if (this.buffer.remaining() < len) {
            // Space for the whole range is checked before any byte is put, so a write that doesn't
            // fit leaves the buffer untouched rather than half written.
            throw new EOFException("Output ByteBuffer has insufficient bytes remaining.");
        } else {
            this.buffer.put(b, off, len);
        }
    }
}
