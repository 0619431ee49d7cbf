/*
 * Event handler callback that receives a BinaryParamCommand through onTransfer.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventListener2
        extends EventHandler
{
    public abstract void onTransfer(BinaryParamCommand transferEvent);
}
