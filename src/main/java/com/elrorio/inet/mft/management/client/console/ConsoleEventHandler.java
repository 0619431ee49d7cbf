/*
 * Handler contract for receiving TextMessage events through onMessage.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public abstract interface ConsoleEventHandler extends EventHandler {

    public abstract void onMessage(TextMessage message);
    
}
