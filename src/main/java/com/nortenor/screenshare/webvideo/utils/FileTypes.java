/*
 * Each check lower-cases the text after the last dot and looks it up in a fixed list; isMediaFile
 * accepts a match in any of the three lists.
 */
package com.nortenor.screenshare.webvideo.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells media files apart by their file name extension.
 */
public final class FileTypes {
    private static final List<String> VIDEO = Arrays.asList("mp4", "m4v", "mkv", "webm", "3gp", "avi", "mov", "ts", "m3u8");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac", "opus");

    private FileTypes() {
    }

    private static String extension(String path) {
        // A null path or one with no dot gives an empty extension, which no list contains, so
        // every check returns false. For example, "clip.MP4" gives "mp4" (a video),
        // "archive.tar.gz" gives "gz", and "movie." gives "".
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static boolean isVideoFile(String path) {
        return VIDEO.contains(extension(path));
    }

    public static boolean isImageFile(String path) {
        return IMAGE.contains(extension(path));
    }

    public static boolean isAudioFile(String path) {
        return AUDIO.contains(extension(path));
    }

    public static boolean isMediaFile(String path) {
        return isVideoFile(path) || isImageFile(path) || isAudioFile(path);
    }
}
