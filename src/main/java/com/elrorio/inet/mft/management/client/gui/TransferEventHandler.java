/*
 * Handler contract for DescriptorEvent instances, which are delivered through handle.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler extends EventHandler {
  void handle(DescriptorEvent event);
}
