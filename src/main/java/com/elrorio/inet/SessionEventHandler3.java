/*
 * Callback contract for an event handler that receives PayloadEvent notifications through
 * onSession.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler3 extends EventHandler {

    public void onSession(PayloadEvent session);

}
