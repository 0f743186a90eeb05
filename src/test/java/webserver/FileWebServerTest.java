package webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.nortenor.screenshare.webvideo.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileWebServerTest {
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Movies");
    private int port;
    private File movie;
    private String base;

    @Before
    public void setUp() throws IOException {
        // base is built from this port, so every URL in the tests targets the server on it.
        port = TestHost.pointWebServerHere();
        folder.mkdirs();
        movie = new File(folder, "movie clip.mp4");
        // Ten ASCII digits, so the byte at offset n is the digit n; for example, bytes=2-5 reads
        // "2345".
        Files.write(movie.toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
        base = "http://127.0.0.1:" + port;
    }

    @Test
    public void fileUrlStartsTheServerWhichServesTheFileAndListsItsFolder() throws IOException {
        String url = NetUtils.getFileUrl(RuntimeEnvironment.getApplication(), movie.getPath());

        // The URL must point at this host and port, with the file path after it.
        assertTrue(url.startsWith(base + "/"));
        HttpURLConnection whole = open(url, null, null);
        assertEquals(200, whole.getResponseCode());
        assertEquals("0123456789", body(whole));

        // A one-byte audio file, written so that the folder has an audio entry whose ?browse page
        // can be checked.
        Files.write(new File(folder, "song.mp3").toPath(), new byte[1]);
        String listing = body(open(base + folder.getPath() + "?browse", null, null));
        // Checks that the name appears as written, space included, followed by a closing quote and
        // an alt attribute in the listing's HTML.
        assertTrue(listing.contains("movie clip.mp4\" alt"));
        String song = body(open(base + folder.getPath() + "/song.mp3?browse", null, null));
        // For an audio file, the ?browse page is expected to embed an audio player whose src is an
        // absolute URL on this server.
        assertTrue(song.contains("<audio controls src=\"" + base));
    }

    @Test
    public void answersRangesEtagsAndMissingFilesWithTheirStatus() throws IOException {
        String url = NetUtils.getFileUrl(RuntimeEnvironment.getApplication(), movie.getPath());

        HttpURLConnection part = open(url, "bytes=2-5", null);
        assertEquals(206, part.getResponseCode());
        // Both ends of the range are inclusive (2 to 5 is four bytes), and the total after the
        // slash is the file's 10 bytes.
        assertEquals("bytes 2-5/10", part.getHeaderField("Content-Range"));
        assertEquals("2345", body(part));

        HttpURLConnection tail = open(url, "bytes=7-20", null);
        assertEquals(206, tail.getResponseCode());
        // An end past the last byte is expected to be cut to byte 9, so 7-20 still gives 206 with
        // "789".
        assertEquals("789", body(tail));

        // Offsets run from 0 to 9, so a start at 10 lies past the end and the range can't be met.
        assertEquals(416, open(url, "bytes=10-", null).getResponseCode());

        String etag = open(url, null, null).getHeaderField("ETag");
        // Sending back the ETag of the full response as If-None-Match must give 304 Not Modified.
        assertEquals(304, open(url, null, etag).getResponseCode());

        // Concatenating a File uses its path, so this URL is base followed by the absolute path of
        // Movies/missing.mp4.
        assertEquals(404, open(base + folder + "/missing.mp4", null, null).getResponseCode());

        // Only shared storage is served: the app's own files are not
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "own.txt");
        Files.write(own.toPath(), new byte[1]);
        assertEquals(403, open(NetUtils.getFileUrl(RuntimeEnvironment.getApplication(), own.getPath()), null, null).getResponseCode());
        // Browsing the folder that holds the private file is refused too, not only the file
        // itself.
        assertEquals(403, open(base + own.getParent() + "?browse", null, null).getResponseCode());
    }

    /**
     * Only builds the request; it is sent on the first getResponseCode or getInputStream call, so
     * the headers set here still apply, and a null range or etag leaves that header out.
     */
    private static HttpURLConnection open(String url, String range, String etag) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // NanoHTTPD keeps a previous request's query string on a kept-alive connection.
        connection.setRequestProperty("Connection", "close");
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        if (etag != null) {
            connection.setRequestProperty("If-None-Match", etag);
        }
        return connection;
    }

    /**
     * Reads the whole body as UTF-8 and closes the stream; HttpURLConnection.getInputStream throws
     * on error statuses, so this is used only on successful responses.
     */
    private static String body(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
