package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceClassEventHandler extends EventHandler {
    void onServiceClassEvent(ClassCollectionEvent event);
}
