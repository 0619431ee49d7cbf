/*
 * Callback for code that handles a dispatched GroupsMsg.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GroupsMsg$Handler
    extends EventHandler
{

    public abstract void handle(GroupsMsg groupsmsg);
}
