package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link ProtocolOption} events.
 *
 * @see ProtocolOption
 */
public interface DataEventHandler5 extends EventHandler {

    void onEvent(ProtocolOption event);

}
