/*
 * Callback contract for handlers that may attach an error to an ErrorEvent2.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface ErrorEventHandler extends EventHandler {

    void onErrorEvent(ErrorEvent2 erroreventen);
}
