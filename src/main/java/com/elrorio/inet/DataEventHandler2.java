/*
 * Callback interface that receives each DataChunkEvent passed to onData.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataEventHandler2 extends EventHandler {

    void onData(DataChunkEvent dataChunkEvent);
}
