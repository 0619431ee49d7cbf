package com.elrorio.inet.mft.management.install;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.install4j.api.context.UninstallerContext;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The uninstaller's action that removes the installation directory. */
public class DeleteFilesActionTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void installationDirectoryIsDeletedWithItsContents() throws Exception {
        final File installation = temp.newFolder("mft");
        new File(installation, "conf").mkdir();
        new File(installation, "conf/manager.properties").createNewFile();
        new File(installation, "server.jar").createNewFile();

        boolean done = new DeleteFilesAction().uninstall(new UninstallerContext() {
            public File getInstallationDirectory() {
                return installation;
            }
        });

        assertTrue(done);
        assertFalse(installation.exists());
    }
}
