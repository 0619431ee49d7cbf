package com.elrorio.inet.client;

import com.elrorio.inet.ftp.FtpException;

import java.net.Socket;

/**
 * <p>Interface <code>DataListener</code> is an abstraction for establishing data connections.</p>
 * 
 */
interface DataListener {
    /**
     * Create a new socket bound for communications.
     * 
     * @param cmd the command that when executed will establish a data connection
     * @return a <code>java.net.Socket</code> instance.
     */
    Socket acceptConnection(String cmd) throws FtpException;

    /**
     * Close the data connection resources.
     */
    void close();
    
}
