package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * {@link FileUploadStartHandler} class will receive this event.
 */
public class FileUploadStartEvent extends FileEvent {
  public FileUploadStartEvent(EventContext context, Account account, VirtualFile source) {
    super(context, account, source, true);
  }

  protected void accept(EventHandler handler) {
    ((FileUploadStartHandler) handler).onFileUploadStarted(this);
  }
}
