/*
 * Callback through which SetManagerConfigurationMsg.accept delivers the message to its handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetManagerConfigurationMsg$Handler extends EventHandler
    {
        void handle(SetManagerConfigurationMsg evt);
    }
