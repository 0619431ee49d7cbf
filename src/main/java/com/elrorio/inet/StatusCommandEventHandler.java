package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusCommandEventHandler extends EventHandler {
    public void onStatusCommand(StatusCommand event);
}
