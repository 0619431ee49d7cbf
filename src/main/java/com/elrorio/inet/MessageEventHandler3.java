/*
 * Event handler with one callback that receives a PublicKeyEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface MessageEventHandler3
extends EventHandler {
    public void handleMessage(PublicKeyEvent event);
}
