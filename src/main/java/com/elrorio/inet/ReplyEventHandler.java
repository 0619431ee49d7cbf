/*
 * Declares a callback through which an event handler receives an UpperCaseValueEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ReplyEventHandler extends EventHandler {

    public abstract void onEvent(UpperCaseValueEvent upperCaseValueEvent);
}
