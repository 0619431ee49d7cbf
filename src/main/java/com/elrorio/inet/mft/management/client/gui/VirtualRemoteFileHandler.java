/*
 * Answers file-entry builder requests for virtual remote files by setting, as the builder's
 * result, a VirtualFileEntry wrapping the descriptor. Builders holding any other descriptor type
 * are left unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.EventContext;

public class VirtualRemoteFileHandler
      extends EventBoundBase
{


  public VirtualRemoteFileHandler(EventContext context)
  {
    super(context);
  }

  public void handle(FileEntryBuilder builder)
  {
    VirtualFileDescriptor descriptor = builder.getFileDescriptor();
    if (descriptor instanceof VirtualRemoteFileDescriptor) {
      builder.setResult(new VirtualFileEntry((VirtualRemoteFileDescriptor) descriptor));
    }
  }

}
