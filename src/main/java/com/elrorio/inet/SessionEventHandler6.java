package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler6
	extends EventHandler
{
	void handle34(MessageEvent unknownmessagehandlerevent);
}
