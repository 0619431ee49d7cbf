/*
 * Callback type that ManagerConfigurationMsg.accept casts its handler to and invokes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface ManagerConfigurationMsg$Handler extends EventHandler {
    public void handle(ManagerConfigurationMsg message);
}
