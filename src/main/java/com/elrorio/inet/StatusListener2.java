package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Listener for {@link EncodedParameter} messages.
 */
public interface StatusListener2 extends EventHandler {

    /**
     * Handles an {@link EncodedParameter} message.
     * @param parameter the message.
     */
    public void onStatus(EncodedParameter parameter);
}
