package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler contract for receiving ArgumentEvent through onTransfer.
 */
public interface TransferHandler2 extends EventHandler {
   void onTransfer(ArgumentEvent event);
}
