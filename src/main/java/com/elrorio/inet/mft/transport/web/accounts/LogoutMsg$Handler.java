/*
 * Receives a LogoutMsg when LogoutMsg.accept casts an event handler to this type.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.util.event.EventHandler;

public interface LogoutMsg$Handler extends EventHandler
{
    public abstract void handle(LogoutMsg logoutmsg);
}
