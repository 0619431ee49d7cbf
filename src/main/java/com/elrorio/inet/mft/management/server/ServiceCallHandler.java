/*
 * Callback contract through which a ServiceCallEvent reaches handleSave.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceCallHandler extends EventHandler {

    public abstract void handleSave(ServiceCallEvent serviceCallEvent);
}
