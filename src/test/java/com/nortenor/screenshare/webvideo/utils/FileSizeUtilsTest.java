/*
 * Checks FileSizeUtils on a temporary folder holding a 10-byte file and a subfolder with a 5-byte
 * file. A folder's size is the recursive sum of its files, 10 + 5 = 15. A file size asked of a
 * folder, or a directory size asked of a file, gives -1, and an empty path gives 0.
 */
package com.nortenor.screenshare.webvideo.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSizeUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sizesFilesAndFoldersRecursively() throws IOException {
        File file = folder.newFile("a.bin");
        Files.write(file.toPath(), new byte[10]);
        File sub = folder.newFolder("sub");
        Files.write(new File(sub, "b.bin").toPath(), new byte[5]);

        // A path that names a file returns that file's length, here 10.
        assertEquals(10, FileSizeUtils.getPathSize(file.getPath()));
        assertEquals(15, FileSizeUtils.getSize(folder.getRoot()));
        assertEquals(-1, FileSizeUtils.getFileSize(sub));
        assertEquals(-1, FileSizeUtils.getDirectorySize(file));
        assertEquals(0, FileSizeUtils.getPathSize(""));
    }
}
