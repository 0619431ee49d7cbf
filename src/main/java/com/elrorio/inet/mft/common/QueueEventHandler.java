package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Callback contract for receiving FailoverServerDirectory events through the event framework.
 */
public interface QueueEventHandler extends EventHandler {

    void onQueueEvent(FailoverServerDirectory event);
}
