/*
 * Callback that receives a SetEventServiceMsg through its accept method.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetEventServiceMsg$Handler extends EventHandler {
    public void handle(SetEventServiceMsg setEventServiceMsg);
}
