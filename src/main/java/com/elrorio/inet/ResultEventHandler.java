package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler extends EventHandler {
    void handleResult(EncodedDataEvent pData);
}
