package com.elrorio.inet.client;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ServerSocketUtil;

import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * <p>Class <code>ActiveDataListener</code> handles new data connections in 
 * active mode. It creates a server socket on a port within the given
 * range and accepts data connections on it.</p>
 * 
 */
class ActiveDataListener implements DataListener {

    /**
     * The socket used for data connections.
     */
    private final ServerSocket serverSocket;
    
    /**
     * The control connection of the FTP session.
     */
    private final FtpClient2 ftpConnection;
    
    /**
     * Creates the server socket, secured if data connections are protected.
     */
    public ActiveDataListener(FtpClient2 conn, int minPort, int maxPort, boolean dataProtected, SSLContext ssl) throws FtpException {
        this.ftpConnection = conn;
        
        // setup the initial server socket 
        try {
            if (!dataProtected) {
                this.serverSocket = ServerSocketUtil.createServerSocket(minPort, maxPort);
            }
            else
            {
                this.serverSocket = ServerSocketUtil.createServerSocket(ssl.getServerSocketFactory(), minPort, maxPort);
                ((SSLServerSocket)this.serverSocket).setUseClientMode(true);
            }
            
            configureTimeout();
        }
        catch (Exception e)
        {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private void configureTimeout() throws FtpException {
        
        try {
            serverSocket.setSoTimeout(FtpClient2.getSession(ftpConnection).getTimeoutMs());
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }
    
    public Socket acceptConnection(String command) throws FtpException
    {
        ftpConnection.writeCommand(command);
        ftpConnection.readReply();
        
        Socket result;
        
        try {
            result = serverSocket.accept();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
        
        return result;
    }
    
    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }
    
    public void close() {
        try
        {
            serverSocket.close();
        }
        catch(Exception ignored){}
    }
    
}
