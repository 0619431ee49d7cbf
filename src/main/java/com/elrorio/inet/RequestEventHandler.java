package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RequestEventHandler extends EventHandler {

    void handle(RequestEvent requestEvent);
}
