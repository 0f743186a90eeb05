/*
 * Builds HTTP responses and HTML pages for the file server. serveFile sends a file either whole or
 * as a single byte range, with ETag support. listDirectory renders a page of links or a page
 * embedding one media file, and inSharedStorage decides whether a path lies on a storage volume.
 * Links put absolute filesystem paths after the server base URL, so the server later treats a
 * request URI directly as a file path.
 */
package webserver;

import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.nortenor.screenshare.webvideo.app.MyApplication;
import com.nortenor.screenshare.webvideo.utils.FileTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

class FileResponder {
    private static String linkTag(String url) {
        // Media files link straight to the file, which the server streams, while anything else
        // gets "?browse" so the server renders it through listDirectory; URL and label are both
        // HTML-escaped so quotes or angle brackets in a name do not break the markup.
        String uri = NetUtils.getServerBase(MyApplication.Companion.getInstance()) + url + (FileTypes.isMediaFile(url) ? "" : "?browse");
        return "<a href=\"" + TextUtils.htmlEncode(uri) + "\" alt=\"\">" + TextUtils.htmlEncode(url) + "</a>\n<br>";
    }

    private static String imageTag(String imageUrl) {
        String uri = NetUtils.getServerBase(MyApplication.Companion.getInstance()) + imageUrl;
        return "<img src=\"" + TextUtils.htmlEncode(uri) + "\">\n<br>";
    }

    private static String videoTag(String videoUrl) {
        String uri = NetUtils.getServerBase(MyApplication.Companion.getInstance()) + videoUrl;
        return " <video width=\"320\" height=\"240\" controls>\n  <source src=\"" + TextUtils.htmlEncode(uri) + "\" type=\"video/mp4\">\n  Your browser does not support the video tag.\n</video> ";
    }

    private static String audioTag(String audioUrl) {
        String uri = NetUtils.getServerBase(MyApplication.Companion.getInstance()) + audioUrl;
        return "<audio controls src=\"" + TextUtils.htmlEncode(uri) + "\"></audio>\n<br>";
    }

    /** Whether the path lies in shared storage: the primary volume or another one the app has a folder on. */
    static boolean inSharedStorage(String path) {
        List<File> volumes = new ArrayList<>();
        volumes.add(Environment.getExternalStorageDirectory());
        for (File appFolder : ContextCompat.getExternalFilesDirs(MyApplication.Companion.getInstance(), null)) {
            // An app folder is <volume>/Android/data/<package>/files
            if (appFolder != null) {
                // Cutting at the first "/Android/data/" leaves the volume root, so
                // "/storage/XXXX/Android/data/pkg/files" becomes "/storage/XXXX".
                volumes.add(new File(appFolder.getPath().split("/Android/data/")[0]));
            }
        }
        try {
            // Canonicalizing resolves ".", ".." and symbolic links before comparing, and the
            // trailing separator on both sides stops "/storage/emulated/01" from matching the
            // volume "/storage/emulated/0"; if canonicalization throws, the path counts as
            // outside.
            String canonical = new File(path).getCanonicalPath() + File.separator;
            for (File volume : volumes) {
                if (canonical.startsWith(volume.getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        } catch (IOException ignored) {
        }
        return false;
    }

    static Response serveFile(String uri, Map<String, String> header, File file) {
        Response res;
        for (Map.Entry<String, String> entry : header.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
        }

        String mime = NanoHTTPD.getMimeTypeForFile(uri);
        try {
            // Calculate etag
            String etag = Integer.toHexString((file.getAbsolutePath() + file.lastModified() + "" + file.length()).hashCode());

            // Support (simple) skipping:
            long startFrom = 0;
            long endAt = -1;
            String range = header.get("range");
            if (range != null) {
                if (range.startsWith("bytes=")) {
                    range = range.substring("bytes=".length());
                    int minus = range.indexOf('-');
                    try {
                        // Examples: "bytes=100-199" gives 100 and 199; for "bytes=100-", startFrom
                        // is set to 100, then the empty end fails to parse and endAt stays -1,
                        // meaning "to the end"; "bytes=-500" has its dash at index 0, so both keep
                        // their defaults of 0 and -1.
                        if (minus > 0) {
                            startFrom = Long.parseLong(range.substring(0, minus));
                            endAt = Long.parseLong(range.substring(minus + 1));
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }

            // The ETag is a hex hash of path, modification time and length, so rewriting or moving
            // the file changes it; it is only checked on requests without a Range header.
            boolean headerIfNoneMatchPresentAndMatching = etag.equals(header.get("if-none-match"));

            // Change return code and add Content-Range header when skipping is requested
            long fileLen = file.length();

            // Any Range header, even one not starting with "bytes=", takes this branch, so such a
            // request gets a 206 starting from offset 0.
            if (range != null && startFrom >= 0) {
                if (startFrom >= fileLen) {
                    res = FileWebServer.newStringResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                    res.addHeader("Content-Range", "bytes 0-0/" + fileLen);
                    res.addHeader("ETag", etag);
                } else {
                    // An open or oversized end is clamped to the last byte: with a 1000-byte file,
                    // "bytes=900-2000" serves 100 bytes and reports "bytes 900-999/1000".
                    if (endAt < 0 || endAt >= fileLen) {
                        endAt = fileLen - 1;
                    }
                    long newLen = endAt - startFrom + 1;
                    if (newLen < 0) {
                        newLen = 0;
                    }

                    final long dataLen = newLen;
                    // available reports the range length instead of the bytes left in the file,
                    // and skip positions the stream at startFrom before the response reads it.
                    FileInputStream fis = new FileInputStream(file) {
                        @Override
                        public int available() throws IOException {
                            return (int) dataLen;
                        }
                    };
                    fis.skip(startFrom);

                    res = FileWebServer.newStreamResponse(Response.Status.PARTIAL_CONTENT, mime, fis, dataLen);
                    res.addHeader("Content-Length", "" + dataLen);
                    res.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLen);
                    res.addHeader("ETag", etag);
                }
            } else {

                if (headerIfNoneMatchPresentAndMatching) {
                    res = FileWebServer.newStringResponse(Response.Status.NOT_MODIFIED, mime, "");
                } else {
                    FileInputStream fis = new FileInputStream(file);
                    res = FileWebServer.newStreamResponse(Response.Status.OK, mime, fis, fileLen);
                    res.addHeader("Content-Length", "" + fileLen);
                    res.addHeader("ETag", etag);
                }
            }
        } catch (IOException ioe) {
            // A missing file makes the FileInputStream constructor throw, which maps to 404; a
            // file that exists but could not be read maps to 403.
            res = file.exists()
                    ? FileWebServer.newStringResponse(Response.Status.FORBIDDEN, "text/plain", "Forbidden: Reading file failed")
                    : FileWebServer.newStringResponse(Response.Status.NOT_FOUND, "text/plain", "Error 404: File not found");
        }

        return res;
    }

    static String listDirectory(String uri) {
        File storageRoot = Environment.getExternalStorageDirectory();
        String msg = "<!DOCTYPE html>\n" +
                "<html lang=\"en-US\">\n" +
                "<head>\n" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" +
                "<title>Browsing " + NetUtils.getIpAddress() + "</title>\n" +
                "</head>\n" +
                "<body>\n";
        String path = "";
        File[] files;
        // The root or a blank URI lists the primary storage directory; any other URI is used
        // unchanged as a filesystem path.
        if ("/".equals(uri) || uri.trim().isEmpty()) {
            files = storageRoot.listFiles();
            msg += "... up ...<br><br>\n";
        } else {
            path = uri.trim();
            files = new File(path).listFiles();
            msg += "... up ...<br><br>\n";
        }

        // listFiles returns null when the path is not a readable directory, so a file or a
        // nonexistent path is embedded by its type, and unknown types fall back to an img tag.
        if (files != null) {
            for (File file : files) {
                msg += linkTag(file.getAbsolutePath());
            }
        } else {
            if (FileTypes.isVideoFile(path)) {
                msg += videoTag(path);
            } else if (FileTypes.isImageFile(path)) {
                msg += imageTag(path);
            } else if (FileTypes.isAudioFile(path)) {
                msg += audioTag(path);
            } else {
                msg += imageTag(path);
            }
        }
        msg += "\n</body>\n</html>\n";
        return msg;
    }
}
