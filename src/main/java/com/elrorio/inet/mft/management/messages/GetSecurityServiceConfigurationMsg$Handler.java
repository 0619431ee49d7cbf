/*
 * Callback that GetSecurityServiceConfigurationMsg.accept casts to and calls.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetSecurityServiceConfigurationMsg$Handler extends EventHandler {
    void handle(GetSecurityServiceConfigurationMsg getSecurityServiceConfigurationMsg);
}
