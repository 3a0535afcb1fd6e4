/*
 * Tests that FileUtils copies a file URI into a folder and prepares a file inside relative folders
 * that do not exist yet.
 */
package iw.model.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    @Test
    void downloadIntoAnExistingFolder(@TempDir Path dir) throws Exception {
        Path src = dir.resolve("src.txt");
        Files.write(src, "one\ntwo\n".getBytes());
        Path out = Files.createDirectory(dir.resolve("out"));
        // Given a folder, downloadFromURL writes the content into iw.owl inside it.
        assertTrue(FileUtils.downloadFromURL(src.toUri().toString(), out.toString()));
        assertEquals("one\ntwo\n", new String(Files.readAllBytes(out.resolve("iw.owl"))));
    }

    @Test
    void fileInRelativeFoldersThatDoNotExistYet() throws Exception {
        // A folder under the working directory with a unique name. The finally block removes the
        // file first and then the folders from the inside out, because File.delete removes only
        // empty directories.
        File top = new File("fileutils-out-" + System.nanoTime());
        try {
            File file = FileUtils.prepareFileForWriting(top.getPath() + File.separator + "IE" + File.separator + "E.owl");
            assertNotNull(file);
            assertTrue(new File(top, "IE/E.owl").isFile());
        } finally {
            new File(top, "IE/E.owl").delete();
            new File(top, "IE").delete();
            top.delete();
        }
    }
}
