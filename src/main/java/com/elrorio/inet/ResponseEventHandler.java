package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseEventHandler extends EventHandler {
    //~ Methods --------------------------------------------------------------

    /**
     * Called when response is received.
     *
     * @param event non-null reference to ResponseEvent
     */
    public void onResponse(ResponseEvent event);

}
