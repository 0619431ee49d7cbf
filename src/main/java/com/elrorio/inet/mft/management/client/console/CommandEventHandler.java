package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface CommandEventHandler extends EventHandler {

    void handle(EmptyMessage message);

}
