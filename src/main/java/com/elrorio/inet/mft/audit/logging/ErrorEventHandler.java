/*
 * Callback interface through which ErrorEvent2 reaches its handlers.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface ErrorEventHandler extends EventHandler {
    public void handleError(ErrorEvent2 event);
}
