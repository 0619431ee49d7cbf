package com.elrorio.inet;

/**
 * Receiver of data blocks keyed by a Long handle.
 */
public interface DataReceiver {
    void onData(Long dataHandle, byte[] data);
}
