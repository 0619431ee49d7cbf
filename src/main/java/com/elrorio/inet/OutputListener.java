/*
 * A handler interface through which LoadEvent requests are delivered to onRequest.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface OutputListener extends EventHandler {
    void onRequest(LoadEvent request);
}
