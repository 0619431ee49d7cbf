/*
 * Callback type that a GetFailoverServiceConfigurationMsg calls from its accept method.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetFailoverServiceConfigurationMsg$Handler
        extends EventHandler {

    void handle(GetFailoverServiceConfigurationMsg aMsg);

}
