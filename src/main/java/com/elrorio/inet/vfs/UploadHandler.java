/*
 * Listener callback whose single method receives a PermissionChecker.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface UploadHandler extends EventHandler {

    void handle(PermissionChecker checker);
}
