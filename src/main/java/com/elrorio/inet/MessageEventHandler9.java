/*
 * Event handler callback invoked with a KeyPairEvent for protocol handling.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface MessageEventHandler9 extends EventHandler {
    void handleProtocol(KeyPairEvent keyPairEvent);
}
