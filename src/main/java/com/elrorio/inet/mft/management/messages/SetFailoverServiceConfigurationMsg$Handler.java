/*
 * Callback that receives a SetFailoverServiceConfigurationMsg through its accept method.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetFailoverServiceConfigurationMsg$Handler extends EventHandler {
    public void handle(SetFailoverServiceConfigurationMsg setFailoverServiceConfigurationMsg);
}
