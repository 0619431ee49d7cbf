/*
 * Callback that GetDBDriversMsg.accept invokes, passing the message itself.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetDBDriversMsg$Handler extends EventHandler {

    public  abstract   void handle(GetDBDriversMsg getdbdriversmsg);
}
