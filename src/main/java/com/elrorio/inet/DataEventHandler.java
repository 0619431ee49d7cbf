package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataEventHandler extends EventHandler {
    void handle(TargetEvent pData);
}
