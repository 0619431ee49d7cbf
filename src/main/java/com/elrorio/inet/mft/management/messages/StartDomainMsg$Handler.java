/*
 * Callback type whose handle method receives each StartDomainMsg from accept.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StartDomainMsg$Handler extends EventHandler
{

    public abstract void handle(StartDomainMsg message);
}
