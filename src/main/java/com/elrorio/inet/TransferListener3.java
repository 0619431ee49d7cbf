package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferListener3 extends EventHandler{

    /**
     * @param evt the event to handle.
     */
    void onTransferEvent(HexDataEvent evt);
    
}
