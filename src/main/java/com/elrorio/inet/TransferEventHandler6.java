/*
 * Callback interface that receives an EmptyCommand for processing.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler6 extends EventHandler {

    void process(EmptyCommand command);
}
