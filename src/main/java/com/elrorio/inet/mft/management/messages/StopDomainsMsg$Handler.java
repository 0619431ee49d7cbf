/*
 * Callback type that StopDomainsMsg.accept casts its handler to.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StopDomainsMsg$Handler extends EventHandler {

    public void handle(StopDomainsMsg stopdomainsmsg);
}
