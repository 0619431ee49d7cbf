package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ClassListEventHandler extends EventHandler {
    void onEvent(ClassListEvent event);
}
