package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler extends EventHandler {
    void handleTransfer(StringParameter pData);
}
