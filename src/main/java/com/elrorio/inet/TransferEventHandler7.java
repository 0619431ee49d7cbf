/*
 * Handler whose single callback receives commands that carry a string argument.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler7 extends EventHandler
{
    void onEvent(StringArgumentCommand command);
}
