/*
 * Listener callback that receives an AccountSettingEvent when it is dispatched.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface AccountSettingHandler extends EventHandler {

    void handle(AccountSettingEvent event);
}
