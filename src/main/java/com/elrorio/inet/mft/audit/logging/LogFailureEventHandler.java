/*
 * Handler contract receiving DateRangeEvent through the method onLogFailure.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface LogFailureEventHandler extends EventHandler {

  void onLogFailure(DateRangeEvent event);

}
