/*
 * A permission request on one file. execute first iterates the registered handlers, each cast to
 * SessionHandler, and then calls assertNotDenied. A denial therefore surfaces as a
 * PermissionException only after iteration, and execute returns this so calls can be chained.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/**
 * {@link SessionHandler} class will receive this event.
 */
public class ModifyCheckCommand extends FilePermissionRequest {

  public ModifyCheckCommand(EventContext context, Account account, VirtualFile source) {
    super(context, account, source);
  }

  public ModifyCheckCommand execute() throws PermissionException {
    iterateHandlers();
    assertNotDenied();
    return this;
  }

  protected void accept(EventHandler handler) {
    ((SessionHandler) handler).handle(this);
  }
}
