/*
 * Event handler contract whose single callback takes a NamedEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ArgHandler extends EventHandler {

    void handle6(NamedEvent evt);
}
