package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * The implementing class should be capable of handling {@link ServiceInfo} notifications.
 */
public interface VfsDownloadListener extends EventHandler {
  public void handle(ServiceInfo notifier);
}
