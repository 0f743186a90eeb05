package webserver;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class FileWebServer extends z8.a_2 {

    public FileWebServer(int port) {
        super(port);
    }

    static z8.a_2.o_2 newStreamResponse(z8.a_2.o_2.d_2 status, String mimeType, InputStream message, long totalBytes) {
        z8.a_2.o_2 res = z8.a_2.r(status, mimeType, message, totalBytes);
        res.b("Accept-Ranges", "bytes");
        return res;
    }

    static z8.a_2.o_2 newStringResponse(z8.a_2.o_2.d_2 status, String mimeType, String message) {
        z8.a_2.o_2 res = z8.a_2.s(status, mimeType, message);
        res.b("Accept-Ranges", "bytes");
        return res;
    }

    static z8.a_2.o_2 newTextResponse(String message) {
        return newStringResponse(z8.a_2.o_2.d_2.OK, "text/plain", message);
    }

    @Override
    public z8.a_2.o_2 v(z8.a_2.m_2 session) {
        if (TextUtils.isEmpty(session.getUri()) || session.getUri().equals("/") || "browse".equalsIgnoreCase(session.d())) {
            String msg = FileResponder.listDirectory(session.getUri());
            return z8.a_2.q(msg);
        }

        Map<String, String> header = session.a();
        z8.a_2.n_2 method = session.getMethod();

        String uri = session.getUri();

        Map<String, String> files = new HashMap<>();

        if (z8.a_2.n_2.POST.equals(method) || z8.a_2.n_2.PUT.equals(method)) {
            try {
                session.c(files);
            } catch (IOException ioe) {
                return newTextResponse("Internal Error IO Exception: " + ioe.getMessage());
            } catch (z8.a_2.p_2 re) {
                return z8.a_2.s(re.a(), "text/plain", re.getMessage());
            }
        }

        File file = new File(uri);
        return FileResponder.serveFile(uri, header, file);
    }
}
