/*
 * Event handler whose single callback receives a CredentialsEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface PacketListener extends EventHandler {
  void onPacket(CredentialsEvent event);
}
