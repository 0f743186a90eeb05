/*
 * A single static slot, volatile so every thread sees the latest collection; null until set.
 */
package registry;

import media.MediaCollection;

/** The media grabbed from the page the browser shows; a new collection starts with each page. */
public final class MediaRegistry {
    public static volatile MediaCollection collection;

    private MediaRegistry() {
    }
}
