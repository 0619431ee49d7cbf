package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** A user's virtual folder tree: mounts of local folders, as the login handler builds it. */
public class MountTableTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static LocalVirtualFile mount(String path, File dir, AccessPermissions permissions, boolean denied) {
        VirtualLocalFileDescriptor descriptor =
                new VirtualLocalFileDescriptor(path, permissions, dir.getAbsolutePath(), true);
        descriptor.setDenied(denied);
        return new LocalVirtualFile(descriptor);
    }

    private static String real(VirtualFile file) {
        return ((LocalVirtualFile) file).getRealPath();
    }

    @Test
    public void virtualPathsResolveIntoTheDeepestMount() throws Exception {
        File home = tmp.newFolder("home"), pub = tmp.newFolder("pub");
        MountTable table = new MountTable(new VirtualFile[] {
                mount("", home, new AccessPermissions(), false),
                mount("/shared/pub", pub, new AccessPermissions(), false)});

        VirtualFile file = table.getChild("/shared/pub/a/b.txt");
        assertEquals(new File(pub, "a" + File.separator + "b.txt").getAbsolutePath(), real(file));
        assertEquals("/shared/pub/a/b.txt", file.getPath());
        // relative, with backslashes and "." parts, from the current folder
        assertEquals(new File(home, "docs" + File.separator + "x.txt").getAbsolutePath(),
                real(table.getChild("docs\\.\\x.txt")));
        assertEquals(new File(home, "shared").getAbsolutePath(), real(table.getChild("/shared")));
        assertEquals("/", table.getChild("/").getPath());
    }

    @Test
    public void aDeniedMountIsPassedOverAndOverlapsAreRefused() throws Exception {
        File home = tmp.newFolder("home"), secret = tmp.newFolder("secret");
        MountTable table = new MountTable(new VirtualFile[] {
                mount("", home, new AccessPermissions(), false),
                mount("/secret", secret, new AccessPermissions(), true)});
        assertEquals(new File(home, "secret").getAbsolutePath(), real(table.getChild("/secret")));

        try {
            new MountTable(new VirtualFile[] {
                    mount("/a", home, new AccessPermissions(), false),
                    mount("a/", secret, new AccessPermissions(), false)});
            fail("two mounts on one path");
        } catch (IllegalArgumentException expected) {
        }
        try {
            new MountTable(new VirtualFile[] {mount("", new File(home, "missing"), new AccessPermissions(), false)});
            fail("a mount on a folder that does not exist");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void listingShowsMountedFoldersAndWhatThePermissionsList() throws Exception {
        File home = tmp.newFolder("home"), pub = tmp.newFolder("pub");
        new File(home, "a.txt").createNewFile();
        new File(home, "sub").mkdir();
        AccessPermissions noFiles = new AccessPermissions();
        noFiles.setFileListingAllowed(false);
        MountTable table = new MountTable(new VirtualFile[] {
                mount("", home, noFiles, false),
                mount("/pub", pub, new AccessPermissions(), false),
                mount("/pub/deeper", tmp.newFolder("deeper"), new AccessPermissions(), false)});

        List names = new ArrayList();
        FileInfo[] children = table.listChildren(table.getChild("/"));
        for (int i = 1; i < children.length; i++) {
            names.add(children[i].getName());
        }
        assertEquals(3, children.length);
        assertTrue(names.contains("pub"));
        assertTrue(names.contains("sub"));
    }

    @Test
    public void changesAreRefusedWhereThePermissionsDenyThem() throws Exception {
        File home = tmp.newFolder("home");
        File kept = new File(home, "kept.txt");
        kept.createNewFile();
        AccessPermissions readOnly = new AccessPermissions();
        readOnly.setDirectoryMakingAllowed(false);
        readOnly.setFileDeletionAllowed(false);
        MountTable table = new MountTable(new VirtualFile[] {mount("", home, readOnly, false)});

        try {
            table.getChild("/new").createDirectory();
            fail("directory made without the permission");
        } catch (SecurityException expected) {
        }
        try {
            table.getChild("kept.txt").delete(false);
            fail("file deleted without the permission");
        } catch (SecurityException expected) {
        }
        assertTrue(kept.exists());
        assertFalse(new File(home, "new").exists());

        MountTable open = new MountTable(new VirtualFile[] {mount("", home, new AccessPermissions(), false)});
        open.getChild("/new/deep").createDirectory();
        open.getChild("kept.txt").delete(false);
        assertTrue(new File(home, "new" + File.separator + "deep").isDirectory());
        assertFalse(kept.exists());
    }

    @Test
    public void aUniqueFileKeepsTheSecuredAndDeniedFlagsOfItsFolder() throws Exception {
        VirtualLocalFileDescriptor descriptor =
                new VirtualLocalFileDescriptor("/in", new AccessPermissions(), tmp.newFolder("in").getAbsolutePath(), true);
        descriptor.setSecured(true);
        descriptor.setDenied(true);
        VirtualFile unique = new LocalVirtualFile(descriptor).createUniqueFile("upload");

        assertTrue(unique.exists());
        assertTrue(unique.isSecured());
        assertTrue(unique.isDenied());
    }
}
