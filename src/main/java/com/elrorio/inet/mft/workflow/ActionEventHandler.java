/*
 * Callback contract for handlers that receive ActionEvent2 notifications.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventHandler;

public interface ActionEventHandler
extends EventHandler {

    public void handleAction(ActionEvent2 event);
}
