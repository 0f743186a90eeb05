/*
 * Holds one grabbed resource and cannot change: every field is final and set only by the
 * constructor, and MediaCollection reads getUrl to drop duplicates and getType to pick a list. Two
 * entries are equal only when they are the same object, because equals is not overridden.
 */
package media;

import types.MediaType;

/**
 * One media resource grabbed from the page: its kind, the URL, the request headers it was fetched
 * with (may be null), a display name, its length in bytes as text (may be null) and its mime type.
 */
public class MediaEntry {
    private final MediaType type;
    private final String headers;
    private final String url;
    private final String name;
    /**
     * Kept as the text given; nothing here parses it.
     */
    private final String length;
    private final String mime;

    public MediaEntry(MediaType type, String headers, String url, String name, String length, String mime) {
        this.type = type;
        this.headers = headers;
        this.url = url;
        this.name = name;
        this.length = length;
        this.mime = mime;
    }

    public MediaType getType() {
        return type;
    }

    public String getHeaders() {
        return headers;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getLength() {
        return length;
    }

    public String getMime() {
        return mime;
    }
}
