/*
 * Declares a callback through which an event handler receives a ValueTaskEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler2 extends EventHandler {

    public abstract void onEvent(ValueTaskEvent valuetaskevent);
}
