package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Callback contract for receiving ApplicationDataLoader events through the event framework.
 */
public interface ServerEventHandler extends EventHandler {

    void onServerEvent(ApplicationDataLoader event);
}
