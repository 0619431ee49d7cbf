/*
 * Event handler contract whose single callback receives a ChannelEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler4 extends EventHandler {

    public abstract void handleResult(ChannelEvent ee);
}
