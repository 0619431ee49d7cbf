/*
 * Callback contract for event handlers that are handed a TwoStringEvent through handleFile.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface FileHandler extends EventHandler {

  public void handleFile(TwoStringEvent e);

}
