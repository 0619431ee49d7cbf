/*
 * Callback through which SetLogServiceMsg.accept passes the message to its handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetLogServiceMsg$Handler extends EventHandler
    {
        void handle(SetLogServiceMsg evt);
    }
