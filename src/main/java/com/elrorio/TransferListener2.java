/*
 * Event listener that takes a NamedEvent2, a FileCopiedEvent or a FileMovedEvent through three
 * callbacks.
 */
package com.elrorio;

import java.util.EventListener;

public interface TransferListener2 extends EventListener {

    public void onConnectEvent(NamedEvent2 ne);

    public void onFileEvent(FileCopiedEvent fe);

    public void onStatusEvent(FileMovedEvent fe);

}
