/*
 * Event handler callback that receives a TimedDataMessage through processRequest.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseEventListener2
    extends EventHandler
{
    public void processRequest(TimedDataMessage timedDataMessage);
}
