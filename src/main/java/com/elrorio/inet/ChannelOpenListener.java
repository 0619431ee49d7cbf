/*
 * Callback interface whose one method receives a DataEvent3.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChannelOpenListener extends EventHandler {

    void handle44(DataEvent3 event);

}
