/*
 * Receives a DeleteUserMsg when DeleteUserMsg.accept casts an event handler to this type.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.util.event.EventHandler;

public interface DeleteUserMsg$Handler extends EventHandler
{

    public abstract void handle(DeleteUserMsg deleteusermsg);
}
