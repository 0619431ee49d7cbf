/*
 * Callback contract for handlers that receive ListCommand events.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ListCommandEventHandler extends EventHandler {
    public void onListCommand(ListCommand event);
}
