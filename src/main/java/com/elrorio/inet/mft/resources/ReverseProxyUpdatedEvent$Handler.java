/*
 * Callback that ReverseProxyUpdatedEvent.accept invokes on each registered handler.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventHandler;

public interface ReverseProxyUpdatedEvent$Handler extends EventHandler {

    void handle(ReverseProxyUpdatedEvent proxyUpdatedEvent);

}
