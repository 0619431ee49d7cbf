/*
 * Event handler callback that receives a NamedStringEvent through onEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler5 extends EventHandler {

    void onEvent(NamedStringEvent namedStringEvent);
}
