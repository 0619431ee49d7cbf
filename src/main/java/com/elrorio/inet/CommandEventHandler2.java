package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler notified of EncryptedPayload2 events.
 */
public interface CommandEventHandler2 extends EventHandler {
   void onCommandEvent(EncryptedPayload2 event);
}
