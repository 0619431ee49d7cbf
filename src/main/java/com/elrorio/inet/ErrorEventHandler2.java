/*
 * Callback interface that receives a RangeCommand2 for processing.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ErrorEventHandler2 extends EventHandler {

    void process(RangeCommand2 command);
}
