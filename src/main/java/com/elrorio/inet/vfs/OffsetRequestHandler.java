/*
 * Receives OffsetPermissionRequest events through a single handle method.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface OffsetRequestHandler extends EventHandler {

    void handle(OffsetPermissionRequest event);

}
