/*
 * Callback through which KickUserMsg.accept delivers a kick message to its handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface KickUserMsg$Handler
  extends EventHandler
{
  public void handle(KickUserMsg kickUserMsg);
}
