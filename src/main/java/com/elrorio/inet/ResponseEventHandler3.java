package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles response events.
 */
public interface ResponseEventHandler3 extends EventHandler {

    /**
     * Called with each response event.
     */
    public void handleFileRequest(MessageEvent2 event);
}
