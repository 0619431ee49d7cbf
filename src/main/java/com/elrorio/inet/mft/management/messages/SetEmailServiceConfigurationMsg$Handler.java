/*
 * Callback that receives a SetEmailServiceConfigurationMsg through its accept method.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetEmailServiceConfigurationMsg$Handler extends EventHandler {
    public void handle(SetEmailServiceConfigurationMsg setEmailServiceConfigurationMsg);
}
