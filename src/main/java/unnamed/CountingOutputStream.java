/*
 * Discards all written bytes and only adds their number to count.
 */
package unnamed;

import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream {
    public long count = 0;

    @Override
    public void write(int b) {
        count++;
    }

    @Override
    public void write(byte[] bytes) {
        count += bytes.length;
    }

    @Override
    public void write(byte[] bytes, int off, int len) {
        // The check off + len < 0 catches int overflow, for example off 1 with len
        // Integer.MAX_VALUE.
        if ((off | len) < 0 || off > bytes.length || off + len > bytes.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        }

        count += len;
    }

    public long getCount() {
        return count;
    }
}
