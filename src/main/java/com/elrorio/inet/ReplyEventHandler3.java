/*
 * Event handler callback that receives a StringEvent through onEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ReplyEventHandler3 extends EventHandler {

    void onEvent(StringEvent replyEvent);
}
