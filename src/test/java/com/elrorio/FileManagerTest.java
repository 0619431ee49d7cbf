package com.elrorio;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The local file jobs of the workflow's copy, move and delete actions. */
public class FileManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file(File dir, String name, String text) throws IOException {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void copiesAFileAndATreeIntoADirectoryAndTellsItsListeners() throws Exception {
        File src = tmp.newFolder("src");
        File a = file(src, "a.txt", "alpha");
        file(src, "sub/b.txt", "beta");
        File dst = tmp.newFolder("dst");
        final List<String> copied = new ArrayList<String>();
        FileManager manager = new FileManager();
        manager.addListener(new TransferListener2() {
            public void onConnectEvent(NamedEvent2 ne) {
            }
            public void onFileEvent(FileCopiedEvent fe) {
                copied.add(fe.getTarget());
            }
            public void onStatusEvent(FileMovedEvent fe) {
            }
        });

        manager.copyFile(a, dst);
        manager.copyFile(src, dst);

        assertEquals("alpha", read(new File(dst, "a.txt")));
        assertEquals("alpha", read(new File(dst, "src/a.txt")));
        assertEquals("beta", read(new File(dst, "src/sub/b.txt")));
        assertEquals(a.lastModified(), new File(dst, "a.txt").lastModified());
        assertEquals(3, copied.size());
        assertTrue(copied.contains(new File(dst, "src/sub/b.txt").getAbsolutePath()));
    }

    @Test
    public void copiesOnlyTheContentsOfADirectoryWhenNotAppending() throws Exception {
        File src = tmp.newFolder("src");
        file(src, "sub/b.txt", "beta");
        File dst = new File(tmp.getRoot(), "new/dst");

        new FileManager().copyDirectory(src, dst, false);

        assertEquals("beta", read(new File(dst, "sub/b.txt")));
        assertFalse(new File(dst, "src").exists());
    }

    @Test
    public void movesAFileOrADirectoryAway() throws Exception {
        File src = tmp.newFolder("src");
        File a = file(src, "a.txt", "alpha");
        file(src, "sub/b.txt", "beta");
        File dst = tmp.newFolder("dst");
        File renamed = new File(dst, "renamed.txt");
        FileManager manager = new FileManager();

        manager.moveFile(a, renamed);
        manager.moveFile(src, dst);

        assertEquals("alpha", read(renamed));
        assertEquals("beta", read(new File(dst, "src/sub/b.txt")));
        assertFalse(src.exists());
    }

    @Test
    public void deletesOnlyFilesOlderThanTheMaximumAgeAndTheDirectoriesLeftEmpty() throws Exception {
        File dir = tmp.newFolder("dir");
        File old = file(dir, "old/a.txt", "old");
        File fresh = file(dir, "fresh/b.txt", "fresh");
        long tenDaysAgo = System.currentTimeMillis() - 10L * 24 * 60 * 60 * 1000;
        assertTrue(old.setLastModified(tenDaysAgo));
        FileManager manager = new FileManager();
        manager.setRecursive(true);
        manager.setMaxAge(5);

        manager.deleteRecursively(dir);

        assertFalse(old.getParentFile().exists());
        assertTrue(fresh.exists());
        assertTrue(dir.exists());
    }

    @Test
    public void refusesToCopyWhatIsMissingOrADirectoryOntoAFile() throws Exception {
        FileManager manager = new FileManager();
        File target = file(tmp.getRoot(), "target.txt", "t");
        try {
            manager.copyFile(new File(tmp.getRoot(), "missing"), target);
            fail();
        } catch (IOException expected) {
        }
        try {
            manager.copyFile(tmp.newFolder("dir"), target);
            fail();
        } catch (IOException expected) {
        }
        assertEquals("t", read(target));
    }
}
