/*
 * Callback through which LogMsg.accept delivers a log message to its handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface LogMsg$Handler
  extends EventHandler
{
  public void handle(LogMsg logMsg);
}
