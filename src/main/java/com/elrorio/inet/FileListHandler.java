/*
 * Callback contract for event handlers that are handed a SingleStringEvent through handleFileList.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface FileListHandler extends EventHandler {

  public void handleFileList(SingleStringEvent e);
}
