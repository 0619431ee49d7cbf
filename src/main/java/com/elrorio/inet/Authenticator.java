/*
 * Event handler contract whose single callback receives ValueEvent2 events.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface Authenticator extends EventHandler {

    void onEvent(ValueEvent2 event);

}
