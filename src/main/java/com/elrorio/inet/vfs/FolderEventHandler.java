package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * The implementing class should be capable of handling {@link FolderEvent} events.
 */

public interface FolderEventHandler extends EventHandler {
    /**
     * Handle the {@link FolderEvent}.
     */
    public void handle(FolderEvent event);
}
