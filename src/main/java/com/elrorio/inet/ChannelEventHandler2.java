/*
 * Declares a callback through which an event handler receives an OffsetCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChannelEventHandler2 extends EventHandler {

    public abstract void onEvent(OffsetCommand refetchcommand);
}
