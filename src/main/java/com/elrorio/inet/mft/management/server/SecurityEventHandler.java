/*
 * Declares the callback that receives EmailConfigurationEvent2 events through the EventHandler
 * mechanism.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface SecurityEventHandler extends EventHandler {

  public void onManagementEvent(EmailConfigurationEvent2 event);

}
