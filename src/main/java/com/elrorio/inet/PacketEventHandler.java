/*
 * An event handler that receives BinaryCommand events through handle.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface PacketEventHandler extends EventHandler {

  void handle(BinaryCommand e);

}
