package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler7
	extends EventHandler
{
	void handle3(BinaryDataEvent stringlistresponsecommand);
}
