/*
 * Callback through which SetKeystoreMsg.accept passes the message to its handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetKeystoreMsg$Handler extends EventHandler
    {
        void handle(SetKeystoreMsg evt);
    }
