package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import org.junit.Test;

import static org.junit.Assert.*;

/** The rows of an account's folder table: a folder's path, where it lies and what it allows. */
public class FileEntriesTest {

    private static AccessPermissions readOnly() {
        AccessPermissions permissions = new AccessPermissions();
        permissions.setFileUploadingAllowed(false);
        permissions.setFileDeletionAllowed(false);
        permissions.setFileAppendingAllowed(false);
        permissions.setDirectoryMakingAllowed(false);
        permissions.setDirectoryDeletionAllowed(false);
        return permissions;
    }

    @Test
    public void localFolderShowsPathRealPathAndPermissions() {
        LocalFileEntry entry = new LocalFileEntry(
                new VirtualLocalFileDescriptor("/pub", readOnly(), "/srv/pub", false));

        assertEquals("/pub/", entry.getName());
        assertEquals("/srv/pub", entry.getHost());
        assertEquals("R---FD--I", entry.getPort());
    }

    @Test
    public void remoteFolderShowsPathResourceAndPermissions() {
        VirtualRemoteFileDescriptor descriptor = new VirtualRemoteFileDescriptor();
        descriptor.setPath("/in/");
        descriptor.setName("partner-ftp");
        AccessPermissions permissions = new AccessPermissions();
        permissions.setFileDownloadingAllowed(false);
        permissions.setSubdirectoriesBrowsingAllowed(false);
        descriptor.setAccessPermissions(permissions);
        VirtualFileEntry entry = new VirtualFileEntry(descriptor);

        assertEquals("/in/", entry.getName());
        assertEquals("partner-ftp", entry.getHost());
        assertEquals("-WDAFDMR-", entry.getPort());
    }

    @Test
    public void permissionsReadBackFromTheirText() {
        AccessPermissionsCodec codec = new AccessPermissionsCodec();
        AccessPermissions parsed = codec.parse("R---FD--I");

        assertEquals("R---FD--I", codec.format(parsed));
        assertTrue(parsed.isDirectoriesListingAllowed());
        assertFalse(parsed.isDirectoryDeletionAllowed());
        assertEquals("-WDAFDMR-", codec.format(codec.parse("-WDAFDMR-")));
    }
}
