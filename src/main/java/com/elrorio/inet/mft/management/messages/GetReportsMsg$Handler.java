/*
 * Callback that GetReportsMsg.accept casts to and hands the message to.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetReportsMsg$Handler extends EventHandler {
    void handle(GetReportsMsg getReportsMsg);
}
