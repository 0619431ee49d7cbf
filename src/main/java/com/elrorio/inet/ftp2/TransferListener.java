/*
 * Callback pair for data transfers; each call carries the TransferMode in use and byte counts, and
 * completion also carries a Throwable.
 */
package com.elrorio.inet.ftp2;

public interface TransferListener {
    void dataTransferred(TransferMode transferMode, long bytesTransferred, long delta);

    void transferCompleted(TransferMode transferMode, long totalBytesTransferred, Throwable error);
}
