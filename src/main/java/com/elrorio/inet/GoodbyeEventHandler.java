package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface GoodbyeEventHandler
	extends EventHandler
{
	void handle(SessionRequestEvent sessionrequestevent);
}
