/*
 * Callback interface that receives a StringCommand for processing.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler6 extends EventHandler {

    void process(StringCommand command);
}
