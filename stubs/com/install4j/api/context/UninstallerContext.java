// Stand-in for the install4j installer host's API (no registry serves it): what the
// uninstaller hands to an uninstall action.
package com.install4j.api.context;

import java.io.File;

public interface UninstallerContext {

    File getInstallationDirectory();
}
