/*
 * Handler contract receiving ResultEvent through the method onLogEntry.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface LogEntryEventHandler extends EventHandler {

  void onLogEntry(ResultEvent event);

}
