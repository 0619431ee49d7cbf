/*
 * Event handler receiving WorkflowEvent instances through onTriggerEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventHandler;

public interface WorkflowEventHandler extends EventHandler {

    public void onTriggerEvent(WorkflowEvent workflowEvent);
    
}
