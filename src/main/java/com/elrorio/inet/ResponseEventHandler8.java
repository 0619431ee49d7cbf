package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseEventHandler8
	extends EventHandler
{
	void handle(NamedIntCommand voidresponsecommand);
}
