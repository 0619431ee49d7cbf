/*
 * Handler type whose single callback receives an AccountListEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ProgressEventHandler extends EventHandler {
    void onProgressEvent(AccountListEvent accountListEvent);

}
