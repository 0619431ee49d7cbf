/*
 * Uninstall step that deletes the installation directory recursively through FileTools and returns
 * true to the installer.
 */
package com.elrorio.inet.mft.management.install;

import com.install4j.api.actions.AbstractUninstallAction;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.elrorio.util.FileTools;
import com.elrorio.util.event.Event;

import java.io.File;

public final class DeleteFilesAction extends AbstractUninstallAction {
    public boolean uninstall(UninstallerContext context)
            throws UserCanceledException {
        boolean checkFlag = com.elrorio.inet.mft.management.install.SleepAction.checkFlag;
        File installPath = context.getInstallationDirectory();
        // Registered before the recursive delete; for a directory, deletion at JVM exit only
        // succeeds if it is empty by then.
        installPath.deleteOnExit();
        FileTools.delete(installPath, true);
        if (Event.handledCount != 0) {
            com.elrorio.inet.mft.management.install.SleepAction.checkFlag = !checkFlag;
        }
        return true;
    }
}
