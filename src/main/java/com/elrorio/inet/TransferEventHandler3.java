/*
 * Declares a callback through which an event handler receives a ByteDataCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler3 extends EventHandler {

    public abstract void onEvent(ByteDataCommand bytedataevent);
}
