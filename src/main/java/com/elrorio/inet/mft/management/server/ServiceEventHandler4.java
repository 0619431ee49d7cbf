package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler4 extends EventHandler {
    void onEvent(MessagePayloadEvent event);
}
