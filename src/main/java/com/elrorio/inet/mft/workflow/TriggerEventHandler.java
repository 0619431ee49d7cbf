/*
 * Event handler receiving TargetEvent instances through onDomainEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventHandler;

public interface TriggerEventHandler extends EventHandler {
    
    public void onDomainEvent(TargetEvent e);
    
}
