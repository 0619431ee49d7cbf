/*
 * Callback contract for handlers answering GetResourcePoolRequest events.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventHandler;

public interface GetResourcePoolRequest$Handler extends EventHandler{
    public void handle(GetResourcePoolRequest event);
}
