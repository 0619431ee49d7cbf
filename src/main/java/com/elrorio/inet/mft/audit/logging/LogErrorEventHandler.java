/*
 * Handler contract receiving EntryAppendedEvent through the method onLogError.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface LogErrorEventHandler extends EventHandler {

  void onLogError(EntryAppendedEvent event);

}
