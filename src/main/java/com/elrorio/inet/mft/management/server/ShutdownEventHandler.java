package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ShutdownEventHandler extends EventHandler {

	void handleShutdown(ShutdownEvent event);

}
