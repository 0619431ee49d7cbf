/*
 * Extends EventHandler with one declared callback, onSessionEvent, taking the event as its only
 * argument.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for <code>com.elrorio.inet.NoParamsEvent</code> events.
 */
public interface SessionEventHandler4 extends EventHandler {

    void onSessionEvent(NoParamsEvent e);

}
