/*
 * Declares a handler callback that receives a NoParameterEvent through handleResponse.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseEventHandler9 extends EventHandler {

    public void handleResponse(NoParameterEvent e);
}
