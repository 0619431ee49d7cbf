/*
 * Handler contract receiving EntryWrittenEvent through the method onLogBatch.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface LogBatchEventHandler extends EventHandler {

  void onLogBatch(EntryWrittenEvent event);

}
