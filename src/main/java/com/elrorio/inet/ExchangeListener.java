/*
 * Event handler callback invoked with a BytesParameter for a transfer.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ExchangeListener extends EventHandler {
    void handleTransfer(BytesParameter bytesParameter);
}
