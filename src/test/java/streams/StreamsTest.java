/*
 * Plain JUnit tests, with no Robolectric runner, for the stream helpers and the map. They check
 * that PooledInputStream rethrows and records a failure, and that a released instance is reused.
 * They check that LimitedInputStream stops at its mark limit, and that CachedHashArrayMap keeps
 * its hash in step with puts and removals.
 */
package streams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class StreamsTest {

    @Test
    public void pooledStreamRethrowsAndRecordsTheWrappedStreamsFailure() {
        IOException failure = new IOException("disk gone");
        PooledInputStream pooled = PooledInputStream.obtain(new InputStream() {
            @Override public int read() throws IOException { throw failure; }
        });

        // assertThrows returns the exception that was thrown, so assertSame proves the wrapped
        // stream's own instance is rethrown rather than a wrapper.
        assertSame(failure, assertThrows(IOException.class, pooled::read));
        assertSame(failure, pooled.getException());
    }

    @Test
    public void releasedStreamIsHandedOutAgain() throws IOException {
        PooledInputStream first = PooledInputStream.obtain(new ByteArrayInputStream(new byte[]{1}));
        first.release();

        PooledInputStream second = PooledInputStream.obtain(new ByteArrayInputStream(new byte[]{7}));
        // The test expects the released instance to come back now wrapping the new stream, with
        // the old state cleared: no exception, and a read gives 7.
        assertSame(first, second);
        assertEquals(null, second.getException());
        assertEquals(7, second.read());
    }

    @Test
    public void limitedStreamEndsAtTheMarkLimit() throws IOException {
        LimitedInputStream in = new LimitedInputStream(new ByteArrayInputStream(new byte[]{1, 2, 3, 4, 5}));
        in.mark(2);
        byte[] buffer = new byte[5];

        // mark(2) caps the read at two bytes (1 and 2), so a request for 5 returns 2 and the next
        // read reports end of stream; reset goes back to the mark, so byte 1 is read again.
        assertEquals(2, in.read(buffer, 0, 5));
        assertEquals(-1, in.read());
        in.reset();
        assertEquals(1, in.read());
    }

    @Test
    public void cachedHashFollowsPutsAndRemovals() {
        CachedHashArrayMap<String, Integer> map = new CachedHashArrayMap<>();
        map.put("a", 1);
        int withA = map.hashCode();
        map.put("b", 2);
        assertNotEquals(withA, map.hashCode());
        map.removeAt(map.indexOfKey("b"));
        // Removing "b" must restore the exact hash seen with only "a", so the cached hash has to
        // be undone on removal and not only added to.
        assertEquals(withA, map.hashCode());
    }
}
