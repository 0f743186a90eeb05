/*
 * Size helpers for files and directory trees, built in layers. getPathSize turns a path into a
 * File, getSize chooses between the directory and file cases, and getFileSize and getDirectorySize
 * do the measuring. For a null input getSize returns 0, while the specific methods return -1 for
 * anything missing. A non-null File that does not exist falls through getSize to getFileSize and
 * so returns -1.
 */
package com.nortenor.screenshare.webvideo.utils;

import java.io.File;

/**
 * The class to calculate file sizes.
 */
public class FileSizeUtils {

    /**
     * Check if the {@code dir} is an existing directory
     *
     * @param dir the directory to check
     * @return {@code true} if {@code dir} exists as a directory
     */
    public static boolean isExistingDirectory(File dir) {
        return dir != null && dir.exists() && dir.isDirectory();
    }

    /**
     * Check if the {@code file} is an existing file
     *
     * @param file the file to check
     * @return {@code true} if {@code file} exists as a file
     */
    public static boolean isExistingFile(File file) {
        return file != null && file.exists() && file.isFile();
    }

    /**
     * Convert the filePath to a {@link File}
     *
     * @param filePath the file path
     * @return {@code null} if {@code filePath} is an empty string or null,
     * otherwise the resulting {@link File}.
     */
    public static File toFileOrNull(String filePath) {
        return StringUtils.isEmpty(filePath) ? null : new File(filePath);
    }

    /**
     * Get a size of {@code file}. Return -1 if it doesn't exist or it's a directory.
     *
     * @param file the file to check
     * @return File Size. If not exist or directory, -1 is returned.
     */
    public static long getFileSize(File file) {
        if (isExistingFile(file)) {
            return file.length();
        } else {
            return -1;
        }
    }

    /**
     * Get a size of {@code dir}. Return -1 if it doesn't exist or it's a file.
     *
     * @param dir the directory to check
     * @return Recursive Directory Size. If not exist or a file, -1 is returned.
     */
    public static long getDirectorySize(File dir) {
        if (!isExistingDirectory(dir)) {
            return -1;
        }

        long size = 0;
        File[] files = dir.listFiles();
        // listFiles returns null when the directory cannot be listed, for example because of an
        // I/O error or missing read permission. That case and an empty directory both count as 0.
        if (files == null || files.length == 0) {
            return 0;
        }

        for (File file : files) {
            // A plain file adds its length in bytes, and a subdirectory adds its own recursive
            // total. For example, a 10-byte file plus a subdirectory holding a 5-byte file gives
            // 15.
            size += file.isDirectory() ? getDirectorySize(file) : file.length();
        }

        return size;
    }

    /**
     * Get a size of {@code file}. Return 0 if it is null.
     *
     * @param file the file to check
     * @return Recursive Directory Size or file size. If null, 0 is returned.
     */
    public static long getSize(File file) {
        // Null gives 0 here, unlike the -1 that the specific methods return for missing input.
        if (file == null) {
            return 0;
        }

        if (file.isDirectory()) {
            return getDirectorySize(file);
        } else {
            return getFileSize(file);
        }
    }

    /**
     * Get a size of a file that is at {@code filePath}. See {@link #getSize(File)} for details.
     *
     * @param filePath the path of the file to check
     * @return the size of the file that is at {@code filePath}.
     */
    public static long getPathSize(String filePath) {
        // A null or empty path becomes null in toFileOrNull, so it yields 0.
        return getSize(toFileOrNull(filePath));
    }
}
