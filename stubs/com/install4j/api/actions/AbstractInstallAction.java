// Stand-in for the install4j installer host's API (no registry serves it): the base of an
// action that the installer runs.
package com.install4j.api.actions;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

public abstract class AbstractInstallAction {

    public abstract boolean install(InstallerContext context) throws UserCanceledException;
}
