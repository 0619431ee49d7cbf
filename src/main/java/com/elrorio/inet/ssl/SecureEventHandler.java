/*
 * Handlers that ConnectionPermissionRequest casts each visited handler to.
 */
package com.elrorio.inet.ssl;

import com.elrorio.util.event.EventHandler;

public abstract interface SecureEventHandler
  extends EventHandler
{
  public abstract void onPermissionRequest(ConnectionPermissionRequest request);
}
