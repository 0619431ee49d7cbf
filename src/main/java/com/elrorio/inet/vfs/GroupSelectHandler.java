/*
 * Listener callback that receives a GroupSelectEvent during its dispatch.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface GroupSelectHandler extends EventHandler {

    void handle(GroupSelectEvent event);
}
