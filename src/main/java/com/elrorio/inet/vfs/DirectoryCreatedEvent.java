/*
 * An event on a single file, with a caller-chosen active flag and no fields of its own. accept
 * dispatches it to handlers cast to FolderEventHandlerB.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * {@link FolderEventHandlerB} class will receive this event.
 */

public class DirectoryCreatedEvent extends FileEvent {

  public DirectoryCreatedEvent(EventContext context, Account account, VirtualFile source, boolean active) {
    super(context, account, source, active);
  }

  protected void accept(EventHandler handler) {
    ((FolderEventHandlerB) handler).handle(this);
  }
}
