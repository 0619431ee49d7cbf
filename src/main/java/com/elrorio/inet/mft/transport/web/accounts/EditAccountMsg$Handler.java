/*
 * Receives an EditAccountMsg when EditAccountMsg.accept casts an event handler to this type and
 * passes the message.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler for {@link EditAccountMsg}.
 */
public interface EditAccountMsg$Handler extends EventHandler
{

    public abstract void handle(EditAccountMsg editaccountmsg);
}
