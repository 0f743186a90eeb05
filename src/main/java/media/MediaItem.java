/*
 * Holds a link's URL and its m3u8 flag, both fixed at construction.
 */
package media;

/** A video link found in a page's HTML. */
public class MediaItem {
    private final String url;
    private final boolean m3u8;

    public MediaItem(String url, boolean m3u8) {
        this.url = url;
        this.m3u8 = m3u8;
    }

    public String getUrl() {
        return url;
    }

    public boolean isM3u8() {
        return m3u8;
    }
}
