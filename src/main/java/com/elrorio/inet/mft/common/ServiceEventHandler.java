package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Callback contract for receiving ComponentCollectionEvent instances through the event framework.
 */
public interface ServiceEventHandler extends EventHandler {

    void onServiceEvent(ComponentCollectionEvent event);
}
