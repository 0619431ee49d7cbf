package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler4 extends EventHandler {
    void handle(FileEntryBuilder event);
}
