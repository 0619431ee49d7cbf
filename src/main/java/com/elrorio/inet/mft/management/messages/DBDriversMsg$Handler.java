/*
 * Typed callback that DBDriversMsg.accept casts an EventHandler to and invokes.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DBDriversMsg$Handler extends EventHandler
{
    public abstract void handle(DBDriversMsg dbdriversmsg);
}
