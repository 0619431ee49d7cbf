/*
 * A transfer mode: an isAscii flag, plus an ASCII and a binary method that each copy from an input
 * stream to an output stream and report to a TransferListener.
 */
package com.elrorio.inet.ftp2;

import java.io.InputStream;
import java.io.OutputStream;

public interface TransferMode {

    boolean isAscii();

    void transferAscii(InputStream in, OutputStream out, TransferListener listener);

    void transferBinary(InputStream in, OutputStream out, TransferListener listener);

}
