package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseEventHandler extends EventHandler {
    //~ Methods --------------------------------------------------------------

    /**
     * Called when response is received.
     *
     * @param event non-null reference to EndpointsEvent
     */
    public void onResponse(EndpointsEvent event);

}
