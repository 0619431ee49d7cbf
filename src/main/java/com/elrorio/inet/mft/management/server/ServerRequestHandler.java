package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServerRequestHandler extends EventHandler {
    void handle(PayloadEvent event);
}
