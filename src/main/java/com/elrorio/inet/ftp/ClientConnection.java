/*
 * Declares what a client transport must offer: timeouts and a byte range, direct or proxied
 * connection, teardown and status, input and output streams, the last response text, and passive,
 * mode and type switches.
 */
package com.elrorio.inet.ftp;

import java.io.InputStream;
import java.io.OutputStream;

public interface ClientConnection {

   void setTimeouts(int socketTimeout, int readTimeout, int keepAliveInterval) throws FtpException;

   void setRange(int start, int length) throws FtpException;

   void connect(String address, int port, int connectionTimeout, int maximumConnectTimeout) throws FtpException;

   void connectProxy(String targetAddress, int targetPort, int errorTimeout, int reconnectionAttempts, String proxyAddress,
               int proxyPort, String proxyAuthentication, String proxyCredentials, String type) throws FtpException;

   void disconnect();

   boolean isConnected();   

   InputStream getInputStream() throws FtpException;

   OutputStream getOutputStream() throws FtpException;

   String getResponse();

   void setPassive(boolean passiveMode);

   void setMode(int mode);

   void setType(int type);

}
