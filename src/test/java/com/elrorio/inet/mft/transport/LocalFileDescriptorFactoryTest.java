package com.elrorio.inet.mft.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFileCreationException;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.RegexpFilter;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** How a user's local mount points become folders on disk when the user logs in. */
public class LocalFileDescriptorFactoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final LocalFileDescriptorFactory factory = new LocalFileDescriptorFactory(new RegexpFilter("%user%", "bob"));

    private VirtualLocalFileDescriptor mount(String realPath, boolean create) {
        return new VirtualLocalFileDescriptor("/in", new AccessPermissions(), realPath, create);
    }

    @Test
    public void mountIsFilteredForTheUserAndItsFolderMadeWithoutChangingTheAccount() throws Exception {
        String template = tmp.getRoot() + File.separator + "%user%" + File.separator + "in";
        VirtualLocalFileDescriptor descriptor = mount(template, true);
        assertTrue(factory.canCreate(descriptor));

        LocalVirtualFile file = (LocalVirtualFile) factory.createFile(descriptor);
        File made = new File(tmp.getRoot(), "bob" + File.separator + "in");
        assertEquals(made.getPath(), file.getRealPath());
        assertTrue(made.isDirectory());
        assertEquals(template, descriptor.getRealPath());
    }

    @Test
    public void missingFolderIsLeftAloneUnlessTheMountAsksForIt() throws Exception {
        File folder = new File(tmp.getRoot(), "bob");
        assertFalse(factory.createFile(mount(folder.getPath(), false)).exists());
        assertFalse(folder.exists());
    }

    @Test(expected = VirtualFileCreationException.class)
    public void folderThatCannotBeMadeFailsTheMount() throws Exception {
        File blocker = tmp.newFile("plain-file");
        factory.createFile(mount(blocker.getPath() + File.separator + "%user%", true));
    }
}
