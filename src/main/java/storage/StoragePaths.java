/*
 * Builds the app's folder paths once, when the class loads: a WebCast folder under the public
 * Downloads directory, with Videos, Images and Audios folders beneath it. The fields are plain
 * strings, and nothing here creates the folders.
 */
package storage;

import android.os.Environment;

import java.io.File;

/** Where the app keeps media: a folder of its own in the public Download directory. */
public final class StoragePaths {
    public static String downloadDirectory = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "WebCast").getPath();
    public static String videoDirectory = downloadDirectory + File.separator + "Videos";
    public static String imageDirectory = downloadDirectory + File.separator + "Images";
    public static String audioDirectory = downloadDirectory + File.separator + "Audios";

    private StoragePaths() {
    }
}
