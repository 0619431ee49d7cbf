package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler for {@link ByteDataEvent}.
 */
public interface DataEventHandler3 extends EventHandler
{
    void handleData(ByteDataEvent event);
}
