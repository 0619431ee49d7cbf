package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ConfigChangeListener extends EventHandler {
    void onEvent(ByteLimitEvent event);
}
