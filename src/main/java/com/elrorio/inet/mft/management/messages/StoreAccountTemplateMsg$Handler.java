/*
 * Callback that receives a dispatched StoreAccountTemplateMsg.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StoreAccountTemplateMsg$Handler extends EventHandler {
    void handle(final StoreAccountTemplateMsg message);
}
