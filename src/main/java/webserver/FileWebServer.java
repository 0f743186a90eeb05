/*
 * Runs a NanoHTTPD server that exposes files by their absolute path, treating the request URI as
 * the filesystem path. The factory helpers add "Accept-Ranges: bytes" to every response they
 * build, telling clients that range requests are handled.
 */
package webserver;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class FileWebServer extends NanoHTTPD {

    public FileWebServer(int port) {
        super(port);
    }

    static Response newStreamResponse(Response.Status status, String mimeType, InputStream message, long totalBytes) {
        Response res = newFixedLengthResponse(status, mimeType, message, totalBytes);
        res.addHeader("Accept-Ranges", "bytes");
        return res;
    }

    static Response newStringResponse(Response.Status status, String mimeType, String message) {
        Response res = newFixedLengthResponse(status, mimeType, message);
        res.addHeader("Accept-Ranges", "bytes");
        return res;
    }

    static Response newTextResponse(String message) {
        return newStringResponse(Response.Status.OK, "text/plain", message);
    }

    /**
     * The storage check runs first, so a ?browse request for a path outside shared storage is
     * refused as well; only the empty or root URI skips it and gets the primary storage listing.
     */
    @Override
    public Response serve(IHTTPSession session) {
        // Only shared storage is listed and served
        if (!TextUtils.isEmpty(session.getUri()) && !session.getUri().equals("/") && !FileResponder.inSharedStorage(session.getUri())) {
            return newStringResponse(Response.Status.FORBIDDEN, "text/plain", "Forbidden");
        }
        // The query must be exactly "browse", ignoring case; any other query string falls through
        // and the path is served as a file.
        if (TextUtils.isEmpty(session.getUri()) || session.getUri().equals("/") || "browse".equalsIgnoreCase(session.getQueryParameterString())) {
            return newFixedLengthResponse(FileResponder.listDirectory(session.getUri()));
        }

        Map<String, String> header = session.getHeaders();
        Method method = session.getMethod();

        String uri = session.getUri();

        Map<String, String> files = new HashMap<>();

        // A POST or PUT body is parsed before the file is served; an IOException becomes a 500 and
        // a ResponseException keeps its own status.
        if (Method.POST.equals(method) || Method.PUT.equals(method)) {
            try {
                session.parseBody(files);
            } catch (IOException ioe) {
                return newStringResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Internal Error IO Exception: " + ioe.getMessage());
            } catch (ResponseException re) {
                return newFixedLengthResponse(re.getStatus(), "text/plain", re.getMessage());
            }
        }

        return FileResponder.serveFile(uri, header, new File(uri));
    }
}
