/*
 * Between mark and the next reset, reads, skips and available are capped by a countdown that
 * starts at the mark's read limit; once it reaches zero the stream reports end of input. reset
 * restores the underlying position and removes the cap. limitCount and consumeLimit share the
 * limit field: each read first asks how much it may take, then subtracts what it actually got.
 */
package streams;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A special {@link InputStream} to enforce limits on the bytes that may be
 * read at a time.
 * <p/>
 * All methods of InputStream are forwarded to the underlying stream.
 * {@link #markSupported()} also passes the invokation downwards, same as in
 * {@link #mark(int)} and {@link #reset()}.
 * <p/>
 * Any time {@code mark} is called, this class sets the number of bytes that can be read
 * until a call to  {@code reset} has no effect.
 */
public class LimitedInputStream extends FilterInputStream {
    /** The remaining number of bytes that may be read; {@code Integer.MIN_VALUE} means no limit is set. */
    private int limit = Integer.MIN_VALUE;

    /**
     * Initializes a new {@code LimitedInputStream} that fowards to the given input stream.
     *
     * @param in the underlying input stream to forward to.
     */
    public LimitedInputStream(InputStream in) {
        super(in);
    }

    /**
     * Caps the given count so it will not be too big to read. If there is no limit set, the
     * given value will be returned.
     *
     * @param count the number of bytes to read.
     * @return A limited number of the given count of bytes.
     */
    private long limitCount(long count) {
        // Zero remaining yields -1, which callers turn into end of stream; with limit 5 a request
        // for 8 becomes 5, while a request for 3 stays 3.
        if (limit == 0) return -1;
        if (limit != Integer.MIN_VALUE && count > limit) return limit;
        return count;
    }

    /**
     * Updates the limit by consuming {@code count} bytes. If there is no limit set,
     * this method has no effect.
     *
     * @param count the number of bytes that were consumed from the input stream.
     */
    private void consumeLimit(long count) {
        // A -1 result means the underlying stream ended, so nothing is deducted.
        if (limit != Integer.MIN_VALUE && count != -1) {
            limit -= count;
        }
    }

    @Override public int available() throws IOException {
        return limit == Integer.MIN_VALUE ?
                super.available() :
                Math.min(limit, super.available());
    }

    @Override
    public synchronized void mark(int markLimit) {
        super.mark(markLimit);
        limit = markLimit;
    }

    @Override
    public int read() throws IOException {
        if (limitCount(1) == -1) return -1;
        int ret = super.read();
        consumeLimit(1);
        return ret;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        // The cast cannot lose bits because limitCount never returns more than byteCount. Example:
        // after mark(10), read(buf, 0, 16) asks for 10; if 10 arrive the limit drops to 0 and the
        // next read returns -1 until reset.
        int limited = (int) limitCount(byteCount);
        if (limited == -1) return -1;
        int ret = super.read(buffer, byteOffset, limited);
        consumeLimit(ret);
        return ret;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        limit = Integer.MIN_VALUE;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long limited = limitCount(byteCount);
        // An exhausted limit reports 0 bytes skipped rather than -1, matching the skip contract.
        if (limited == -1) return 0;
        long ret = super.skip(limited);
        consumeLimit(ret);
        return ret;
    }
}
