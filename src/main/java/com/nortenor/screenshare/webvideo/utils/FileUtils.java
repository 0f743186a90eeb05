/*
 * processStatus copies the file first and only then builds a content Uri for the copy through the
 * app's FileProvider, so a share points at the saved copy and never at the source path.
 */
package com.nortenor.screenshare.webvideo.utils;

import android.app.Activity;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Saves a status file into the app's folder, then shares it ("s"), shares it to WhatsApp ("w")
 * or keeps it as a download ("d").
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Checks by file name alone, which matches how processStatus names the copy after the source
     * file.
     */
    public static boolean isAlreadySaved(String fileName, File savedFolder) {
        return new File(savedFolder, fileName).exists();
    }

    public static void processStatus(String path, File savedFolder, String mode, Activity activity) {
        File source = new File(path);
        File saved = new File(savedFolder, source.getName());
        try {
            savedFolder.mkdirs();
            // REPLACE_EXISTING lets a repeat save overwrite the earlier copy. Any IO failure is
            // logged and nothing is shared; mode "d" and any other value stop once the copy is
            // made.
            Files.copy(source.toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            AppUtils.logEvent("FileUtils", "processStatus: " + e.getMessage());
            return;
        }
        Uri shared = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", saved);
        if ("s".equals(mode)) {
            ShareUtils.shareFile(activity, ShareUtils.shareText, shared, saved.getPath());
        } else if ("w".equals(mode)) {
            ShareUtils.shareToWhatsApp(activity, ShareUtils.shareText, shared);
        }
    }
}
