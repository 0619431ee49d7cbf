package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ClientEventHandler3
	extends EventHandler
{
	void handle4(NamedRangeCommand disconnectcommand);
}
