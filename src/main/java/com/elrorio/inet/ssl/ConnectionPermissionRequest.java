/*
 * Carries a source and target connection through the permission-request mechanism:
 * requestPermission visits the registered handlers, each getting this request through
 * onPermissionRequest, then throws PermissionException through assertNotDenied if the request
 * ended up denied.
 */
package com.elrorio.inet.ssl;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

public class ConnectionPermissionRequest
  extends PermissionRequest
{
  private final Connection sourceConnection;
  private final Connection targetConnection;
  
  public ConnectionPermissionRequest(EventContext context, Connection sourceConnection, Connection targetConnection)
  {
    super(context);
    // Both connections must be non-null, and each is checked before its field is set.
    Assert.notNull(sourceConnection);
    this.sourceConnection = sourceConnection;
    Assert.notNull(targetConnection);
    this.targetConnection = targetConnection;
  }
  
  public Connection getSourceConnection() {
    return sourceConnection;
  }
  
  public Connection getTargetConnection()
  {
    return targetConnection;
  }
  
  public ConnectionPermissionRequest requestPermission() throws PermissionException
  {
    iterateHandlers();
    assertNotDenied();
    return this;
  }
  
  /**
   * Every handler visited is cast to SecureEventHandler, so one that does not implement it fails
   * here.
   */
  protected void accept(EventHandler eventHandler) {
    ((SecureEventHandler)eventHandler).onPermissionRequest(this);
  }
}
