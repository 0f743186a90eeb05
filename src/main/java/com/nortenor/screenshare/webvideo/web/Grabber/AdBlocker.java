/*
 * update builds a new host set on the side and swaps it in with one volatile write.
 * checkThroughFilters reads the set once and walks up the request host's labels until one matches
 * or none are left.
 */
package com.nortenor.screenshare.webvideo.web.Grabber;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Blocks requests to ad-serving hosts. The filters come from the asset ad_hosts.txt: one host per
 * line, '#' starts a comment, blank lines are skipped. A host rule matches a URL whose host is that
 * host or any subdomain of it (doubleclick.net matches ad.doubleclick.net).
 */
public class AdBlocker implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String FILTERS_ASSET = "ad_hosts.txt";

    // Replaced whole by update(), never changed in place, so the WebView's IO thread can read it
    // while update() runs.
    private volatile HashSet<String> hosts = new HashSet<>();

    public AdBlocker() {
    }

    public void update(Context context) {
        HashSet<String> loaded = new HashSet<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(FILTERS_ASSET), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int comment = line.indexOf('#');
                if (comment >= 0) line = line.substring(0, comment);
                // Lower-cased here and again in checkThroughFilters, so matching ignores case;
                // duplicate lines collapse in the set.
                line = line.trim().toLowerCase(Locale.ROOT);
                if (!line.isEmpty()) loaded.add(line);
            }
        } catch (IOException e) {
            // Keep the filters we have.
            return;
        }
        hosts = loaded;
    }

    public boolean checkThroughFilters(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) return false;
        // Read once into a local, so a single check uses one set even if update swaps it mid-walk.
        Set<String> filters = hosts;
        host = host.toLowerCase(Locale.ROOT);
        // Strips one leading label per pass: for a.b.c it tries a.b.c, then b.c, then c, and
        // returns false once no dot is left. A null URL or a URL with no host never matches.
        while (true) {
            if (filters.contains(host)) return true;
            int dot = host.indexOf('.');
            if (dot < 0) return false;
            host = host.substring(dot + 1);
        }
    }
}
