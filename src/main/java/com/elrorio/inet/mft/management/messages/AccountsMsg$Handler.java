/*
 * Typed callback that AccountsMsg.accept casts an EventHandler to and invokes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface AccountsMsg$Handler extends EventHandler
{
    public abstract void handle(AccountsMsg accountsmsg);
}
