/*
 * Sets a LocalFileEntry as the result of a FileEntryBuilder only when its descriptor is a
 * VirtualLocalFileDescriptor. For any other descriptor kind the result is left unset.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.EventContext;

public class LocalFileEventHandler extends EventBoundBase {
  public LocalFileEventHandler(EventContext context) {
    super(context);
  }

  public void handle(FileEntryBuilder event) {
    VirtualFileDescriptor descriptor = event.getFileDescriptor();
    if (descriptor instanceof VirtualLocalFileDescriptor) {
      event.setResult(new LocalFileEntry(
          (VirtualLocalFileDescriptor) descriptor));
    }
  }
}
