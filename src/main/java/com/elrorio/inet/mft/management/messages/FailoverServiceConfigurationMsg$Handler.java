package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/**
 * An event handler for Failover Service configuration transfer messages.
 */
public interface FailoverServiceConfigurationMsg$Handler extends EventHandler {

    /**
     * Handles a Failover configuration transfer message.
     *
     * @param message <code>FailoverServiceConfigurationMsg</code>
     */
    void handle(FailoverServiceConfigurationMsg message);
}
