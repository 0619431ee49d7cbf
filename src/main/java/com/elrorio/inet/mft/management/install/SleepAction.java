/*
 * Installer step that blocks until a Timeout of SLEEP_TIME (5000) is exceeded, then returns true
 * without doing anything else.
 */
package com.elrorio.inet.mft.management.install;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.elrorio.util.Timeout;

public class SleepAction extends AbstractInstallAction {
    private static final long SLEEP_TIME = 5000L;

    public boolean install(InstallerContext context)
            throws UserCanceledException {
        new Timeout(SLEEP_TIME).waitUntilExceeded();
        return true;
    }

    public static boolean checkFlag;
}
