/*
 * Callback type whose handle method receives each StartDomainsMsg from accept.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StartDomainsMsg$Handler extends EventHandler
{

    public abstract void handle(StartDomainsMsg message);
}
