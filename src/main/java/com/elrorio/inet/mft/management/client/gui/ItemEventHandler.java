package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Item Event Handler
 *
 */
public interface ItemEventHandler extends EventHandler {

    /**
     * Handle account templates event
     *
     * @param event Item Event
     */
    void handleItemEvent(AccountTemplatesEvent event);
}
