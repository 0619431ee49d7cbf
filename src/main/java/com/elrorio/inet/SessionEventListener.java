package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler that receives each SnapshotCommand through onSession.
 */
public interface SessionEventListener extends EventHandler {

    public void onSession(SnapshotCommand command);

}
