// Stand-in for the install4j installer host's API (no registry serves it): what the installer
// hands to an install action.
package com.install4j.api.context;

import java.io.File;

public interface InstallerContext {

    File getInstallationDirectory();

    Object getVariable(String name);
}
