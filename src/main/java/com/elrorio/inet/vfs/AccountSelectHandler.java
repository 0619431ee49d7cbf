/*
 * Listener callback that receives an AccountSelectEvent during its dispatch.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface AccountSelectHandler extends EventHandler {

    void handle(AccountSelectEvent event);
}
