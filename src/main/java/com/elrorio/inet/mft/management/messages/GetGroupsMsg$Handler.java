/*
 * Callback that GetGroupsMsg.accept invokes to deliver this message.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetGroupsMsg$Handler
        extends EventHandler
{

    void handle( GetGroupsMsg getGroupsMsg );
}
