/*
 * Callback contract for handlers answering GetResourcesRequest events.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventHandler;

public interface GetResourcesRequest$Handler extends EventHandler{
    public void handle(GetResourcesRequest event);
}
