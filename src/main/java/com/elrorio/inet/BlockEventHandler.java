package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface BlockEventHandler extends EventHandler {
    void handleBlockEvent(DataEvent event);
}
