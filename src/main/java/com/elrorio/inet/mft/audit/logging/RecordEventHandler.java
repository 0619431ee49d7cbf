/*
 * Handler contract receiving ResultEvent2 through the method onRecord.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface RecordEventHandler extends EventHandler {

  void onRecord(ResultEvent2 event);

}
