/*
 * Callback interface that receives a NamedStringRequest for processing.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler5 extends EventHandler {

    void process(NamedStringRequest request);
}
