/*
 * Callback through which LicenseMsg.accept delivers a license message to its handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface LicenseMsg$Handler
  extends EventHandler
{
  public void handle(LicenseMsg licenseMsg);
}
