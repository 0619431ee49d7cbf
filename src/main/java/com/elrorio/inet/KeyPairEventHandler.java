package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for {@link KeyPairEvent} events: supplies the key pair that the event asks for.
 */
public interface KeyPairEventHandler extends EventHandler {

    void onKeyPair(KeyPairEvent event);
}
