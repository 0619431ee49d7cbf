/*
 * Event handler with one callback that receives a ResultEvent3.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler3
extends EventHandler {
    public void handleStatus(ResultEvent3 event);
}
