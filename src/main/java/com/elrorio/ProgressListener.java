/*
 * Receives each TransferEvent through its single callback, onEvent.
 */
package com.elrorio;

import java.util.EventListener;

public interface ProgressListener extends EventListener {

    void onEvent(TransferEvent ev);

}
