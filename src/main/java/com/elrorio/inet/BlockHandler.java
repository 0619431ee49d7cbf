package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for {@link TransferModeEvent} events.
 */
public interface BlockHandler extends EventHandler{

    public void handle(TransferModeEvent result);
}
