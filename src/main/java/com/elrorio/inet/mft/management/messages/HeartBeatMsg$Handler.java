/*
 * Callback for code that handles a dispatched HeartBeatMsg.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface HeartBeatMsg$Handler
    extends EventHandler
{

    public abstract void handle(HeartBeatMsg heartbeatmsg);
}
