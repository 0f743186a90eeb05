/*
 * Hands out reusable InputStream wrappers from a process-wide queue. obtain takes one, or creates
 * one when the queue is empty, and points it at a stream; the wrapper forwards every call to that
 * stream, and release clears it and puts it back. Read and skip calls record any IOException
 * before rethrowing it, so a caller can later ask getException whether I/O failed even if an
 * intermediate layer swallowed the error. The queue is shared by all threads and is only touched
 * inside synchronized(pool).
 */
package streams;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

import com.bumptech.glide.util.Util;

/**
 * An InputStream that delegates to another InputStream and that is recycled.
 */
public final class PooledInputStream extends InputStream {
    private static final Queue<PooledInputStream> pool = Util.createQueue(0);

    /**
     * Obtains a pooled input stream that will wrap the given stream.
     *
     * @param stream the stream to wrap.
     * @return a usable pooled input stream.
     */
    public static PooledInputStream obtain(InputStream stream) {
        PooledInputStream pooled;
        synchronized (pool) {
            pooled = pool.poll();
        }
        // Construction happens outside the lock; only the poll needs it.
        if (pooled == null) pooled = new PooledInputStream();
        pooled.setStream(stream);
        return pooled;
    }

    private InputStream stream;
    private IOException exception;

    /* package-protected */ PooledInputStream() {
    }

    /**
     * If the delegate stream threw an exception during I/O, this will return that exception. If no
     * exception has been thrown, this will return null.
     *
     * @return an exception thrown during I/O.
     */
    public IOException getException() {
        return exception;
    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    void setStream(InputStream stream) {
        this.stream = stream;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    @Override
    public void mark(int readLimit) {
        stream.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public int read() throws IOException {
        try {
            return stream.read();
        } catch (IOException e) {
            exception = e;
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        try {
            return stream.read(buffer);
        } catch (IOException e) {
            exception = e;
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        try {
            return stream.read(buffer, offset, length);
        } catch (IOException e) {
            exception = e;
            throw e;
        }
    }

    /**
     * Notify this stream that it should be returned to its pool for reuse.
     */
    public void release() {
        // Dropping both references before pooling stops a reused wrapper from reporting the
        // previous user's exception or holding the old stream. After release every forwarding
        // method would dereference a null stream, so the wrapper must not be used again. close
        // does not release it, and release does not close the wrapped stream.
        exception = null;
        stream = null;
        synchronized (pool) {
            pool.offer(this);
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        stream.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        try {
            return stream.skip(byteCount);
        } catch (IOException e) {
            exception = e;
            throw e;
        }
    }
}
