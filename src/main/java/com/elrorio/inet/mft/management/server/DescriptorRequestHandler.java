package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface DescriptorRequestHandler extends EventHandler {
    void onDescriptorRequest(ExecuteEvent event);
}
