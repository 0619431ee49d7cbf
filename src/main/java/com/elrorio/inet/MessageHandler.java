package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Message event handler interface.
 */
public interface MessageHandler extends EventHandler
{
    /**
     * Handles the given message event.
     *
     * @param message message event to handle.
     */
    public void handleMessage(PublicKeyEvent2 message);
}
