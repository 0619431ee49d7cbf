// Stand-in for the install4j installer host's API (no registry serves it): the base of an
// action that the uninstaller runs.
package com.install4j.api.actions;

import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

public abstract class AbstractUninstallAction {

    public abstract boolean uninstall(UninstallerContext context) throws UserCanceledException;
}
