package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler whose process method receives each DataCommand.
 */
public interface ResponseListener2 extends EventHandler {

    public void process(DataCommand command);

}
