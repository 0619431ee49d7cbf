package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ChangeEventHandler extends EventHandler {

	void handleChange(LicenseCheckEvent event);

}
