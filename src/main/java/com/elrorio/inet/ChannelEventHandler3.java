/*
 * Event handler callback that receives each ValidatedTaskEvent passed to onChannelEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChannelEventHandler3 extends EventHandler {

    void onChannelEvent(ValidatedTaskEvent e);
}
