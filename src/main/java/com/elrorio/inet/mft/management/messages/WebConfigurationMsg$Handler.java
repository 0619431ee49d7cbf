/*
 * Callback that WebConfigurationMsg.accept casts its EventHandler to and then invokes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface WebConfigurationMsg$Handler extends EventHandler {

    public abstract void handle(WebConfigurationMsg webconfigurationmsg);
}
