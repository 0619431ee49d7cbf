package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Callback contract for receiving ApplicationXmlStore events through the event framework.
 */
public interface SessionEventHandler extends EventHandler {

    void onSessionEvent(ApplicationXmlStore event);
}
