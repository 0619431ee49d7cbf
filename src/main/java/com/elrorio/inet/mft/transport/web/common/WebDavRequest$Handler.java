/*
 * Callback each handler implements to process a fired WebDavRequest.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.EventHandler;

public interface WebDavRequest$Handler extends EventHandler
{

	public abstract void handle(WebDavRequest request);
}
