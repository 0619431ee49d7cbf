package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventHandler;

/**
 * <p>Handler for trigger error events.</p>
 */
public interface TriggerErrorHandler extends EventHandler {

    void onTriggerError(TriggerErrorEvent event);

}
