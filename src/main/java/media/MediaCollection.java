/*
 * Keeps the media found on a page in three lists, one per MediaType. The addVideo, addAudio and
 * addImage methods and replaceAll all store through the synchronized add, so the duplicate check
 * and the append happen under one lock. Readers take the lists from the getters; iterating one
 * sees a snapshot and never throws ConcurrentModificationException.
 */
package media;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import types.MediaType;

/**
 * The media grabbed from the current page, by kind. Inspection threads add while the UI reads, so
 * the lists are copy-on-write; a URL already listed under a kind is not added again.
 */
public class MediaCollection {
    private final List<MediaEntry> videos = new CopyOnWriteArrayList<>();
    private final List<MediaEntry> audios = new CopyOnWriteArrayList<>();
    private final List<MediaEntry> images = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a title set on one thread is seen by the others; it is null until first set.
     */
    private volatile String pageTitle;

    public List<MediaEntry> getVideos() {
        return videos;
    }

    public List<MediaEntry> getAudios() {
        return audios;
    }

    public List<MediaEntry> getImages() {
        return images;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    /** Makes the given entries the whole collection, each under its own kind. */
    public synchronized void replaceAll(List<MediaEntry> entries) {
        videos.clear();
        audios.clear();
        images.clear();
        for (MediaEntry entry : entries) {
            add(listFor(entry.getType()), entry);
        }
    }

    public void addVideo(String headers, String url, String name, String length, String mime) {
        add(videos, new MediaEntry(MediaType.VIDEO, headers, url, name, length, mime));
    }

    public void addAudio(String headers, String url, String name, String length, String mime) {
        add(audios, new MediaEntry(MediaType.AUDIO, headers, url, name, length, mime));
    }

    public void addImage(String headers, String url, String name, String length, String mime) {
        add(images, new MediaEntry(MediaType.IMAGE, headers, url, name, length, mime));
    }

    /**
     * Any type other than IMAGE and AUDIO, including null, selects the videos list.
     */
    private List<MediaEntry> listFor(MediaType type) {
        if (type == MediaType.IMAGE) return images;
        if (type == MediaType.AUDIO) return audios;
        return videos;
    }

    /**
     * Only non-null listed URLs are compared, so an entry whose URL is null never matches and is
     * always appended; two null-URL images both stay.
     */
    private synchronized void add(List<MediaEntry> list, MediaEntry entry) {
        for (MediaEntry listed : list) {
            if (listed.getUrl() != null && listed.getUrl().equals(entry.getUrl())) return;
        }
        list.add(entry);
    }
}
