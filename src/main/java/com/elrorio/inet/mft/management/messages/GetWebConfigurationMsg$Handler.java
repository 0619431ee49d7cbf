/*
 * Callback for code that handles a dispatched GetWebConfigurationMsg.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetWebConfigurationMsg$Handler
    extends EventHandler
{

    public abstract void handle(GetWebConfigurationMsg getwebconfigurationmsg);
}
