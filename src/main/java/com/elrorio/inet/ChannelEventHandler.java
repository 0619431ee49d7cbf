/*
 * An event handler that receives ReplyEvent instances through handle.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChannelEventHandler extends EventHandler {

  void handle(ReplyEvent e);

}
