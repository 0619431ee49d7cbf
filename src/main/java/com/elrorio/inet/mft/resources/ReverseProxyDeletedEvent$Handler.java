/*
 * Callback that ReverseProxyDeletedEvent.accept invokes on each registered handler.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventHandler;

public interface ReverseProxyDeletedEvent$Handler extends EventHandler {

    void handle(ReverseProxyDeletedEvent proxyDeletedEvent);

}
