/*
 * Callback contract for handlers that receive a NamedTextEvent through onTransfer.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler2 extends EventHandler
{

    public void onTransfer(NamedTextEvent token);

}
