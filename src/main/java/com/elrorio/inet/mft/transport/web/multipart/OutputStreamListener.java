/*
 * Callback sequence that a monitored output stream reports to: start, byte counts, error and done.
 */
package com.elrorio.inet.mft.transport.web.multipart;

public interface OutputStreamListener {

    void start();

    void bytesRead(int bytesRead);

    void error(String desc);

    void done();
}
