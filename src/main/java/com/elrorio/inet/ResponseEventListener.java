package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler that receives each TwoPartResponse through onResponse.
 */
public interface ResponseEventListener extends EventHandler {

    public void onResponse(TwoPartResponse response);

}
