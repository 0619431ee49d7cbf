/*
 * Callback type that StopDomainMsg.accept casts its handler to.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StopDomainMsg$Handler extends EventHandler {

    public void handle(StopDomainMsg stopdomainmsg);
}
