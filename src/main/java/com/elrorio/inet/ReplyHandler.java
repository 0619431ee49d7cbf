/*
 * Callback contract for event handlers that are handed a ValueEvent4 through handleReply.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ReplyHandler extends EventHandler {
  public void handleReply(ValueEvent4 e);
}
