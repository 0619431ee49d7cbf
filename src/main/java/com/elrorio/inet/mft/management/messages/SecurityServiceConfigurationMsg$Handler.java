/*
 * Callback type that SecurityServiceConfigurationMsg.accept casts its handler to and invokes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SecurityServiceConfigurationMsg$Handler extends EventHandler {
    public void handle(SecurityServiceConfigurationMsg message);
}
