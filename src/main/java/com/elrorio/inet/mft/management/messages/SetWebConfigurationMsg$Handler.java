/*
 * Callback type whose handle method receives each SetWebConfigurationMsg passed to accept.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetWebConfigurationMsg$Handler extends EventHandler {
    public abstract void handle(SetWebConfigurationMsg message);
}
