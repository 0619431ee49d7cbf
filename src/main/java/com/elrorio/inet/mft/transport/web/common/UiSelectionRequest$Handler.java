/*
 * Callback each handler implements to receive a fired UiSelectionRequest.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.EventHandler;

public interface UiSelectionRequest$Handler extends EventHandler
{

    public abstract void handle(UiSelectionRequest request);
}
