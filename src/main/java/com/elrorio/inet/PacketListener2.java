/*
 * Event handler type whose single callback, onPacket, receives a ByteArrayEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for ByteArrayEvent notifications.
 */
public interface PacketListener2 extends EventHandler {

    void onPacket(ByteArrayEvent evt);
}
