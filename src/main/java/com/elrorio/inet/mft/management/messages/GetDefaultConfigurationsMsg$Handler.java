/*
 * Callback that GetDefaultConfigurationsMsg.accept invokes, passing the message itself.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetDefaultConfigurationsMsg$Handler extends EventHandler {

    public  abstract   void handle(GetDefaultConfigurationsMsg getdefaultconfigurationsmsg);
}
