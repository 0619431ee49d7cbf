package com.elrorio.inet.ftp;

import com.elrorio.inet.util.ServerSocketUtil;
import com.elrorio.inet.util.TimedSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * <p> Provides a socket-based connection for the FTP session. </p>
 */
public class SocketConnection2 implements ClientConnection
{
    private Socket socket;
    private ServerSocket serverSocket;
    private boolean compressed = false;
    private DeflaterOutputStream deflater = null;
    private InflaterInputStream inflater = null;
    private int proxyPort = -1;
    private int proxyTimeout = -1;
    private static final String[] MESSAGES;
    
    static
    {
    		MESSAGES = new String[]
    		{
    				decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars(""))
    		};
    }
    
    /**
     * <p> Sets the ServerSocket for client/server connections. </p>
     *
     * @param port the port to listen on
     * @param backlog indicates the length to which the queue for pending connections may grow
     * @param timeout specifies the timeout value, in milliseconds
     * @throws com.elrorio.inet.ftp.FtpException if an error occurs
     */
    public void setTimeouts(int port, int backlog, int timeout) throws FtpException
    {
        ensureNotConnected();
        try
        {
            serverSocket = new ServerSocket(port, backlog);
            serverSocket.setSoTimeout(timeout);
        }
        catch (Exception e)
        {
            throw new FtpException(e.getMessage(), e);
        }
    }


    /**
     * <p> Returns the ServerSocket object for this client connection. </p>
     *
     * @return the ServerSocket object for this client connection
     */
    public ServerSocket getServerSocket()
    {
        return serverSocket;
    }

	/**
	 * <p> Returns object representing the connection socket. </p>
	 *
	 * @return the <code>Socket</code> object representing the connection
	 */
	public Socket getSocket()
	{
	    return this.socket;
	}

	/**
	 * <p> Listens and accepts a connection request on the connected ServerSocket. </p>
	 *
	 * @param timeout socket data timeout
	 * @param linger socket linger timeout
	 * @throws FtpException if an I/O error occurs
	 */
	public void setRange(int timeout, int linger)
	        throws FtpException
	{
		ensureListening();
	    ensureNotConnected();
	    try
	    {
	    	socket = serverSocket.accept();
	    	socket.setSoTimeout(timeout);
	        if (linger > 0)
	        {
	            socket.setSoLinger(true, linger);
	        }
	        else
	        {
	            socket.setSoLinger(false, 0);
	        }
	    }
	    catch (IOException e)
	    {
	        throw new FtpException(e.getMessage(), e);
	    }
	}

	/**
	 * <p> Connects to a remote host. </p>
	 *
	 * @param host the address or name of a remote host to connect to
	 * @param port the port to connect to remote host on
	 * @param timeout socket data timeout
	 * @param linger socket linger timeout
	 * @exception FtpException if any error occurs
	 */
	public void connect(String host, int port, int timeout, int linger) throws FtpException
	{
	    ensureNotConnected();
	    try
	    {
	        socket = TimedSocket.getSocket(host, port, timeout, this.proxyPort, this.proxyTimeout);
	        socket.setSoTimeout(timeout);
	        if (linger > 0)
	        {
	        	socket.setSoLinger(true, linger);
	        }
	        else
	        {
	        	socket.setSoLinger(false, 0);
	        }
	    }
	    catch (Exception e)
	    {
	        throw new FtpException(e.getMessage(), e);
	    }
	}
	
	
 	/**
     * <p> Connects to a remote host through a proxy. </p>
     *
     * @param host the address or name of a remote host to connect to
     * @param port the port to connect to remote host on
     * @param timeout socket data timeout
     * @param linger socket linger timeout
     * @param proxyHost the address or name of a proxy host machine
     * @param proxyPort the port on an active proxy to use for the connection
     * @param proxyUser login name if proxy server requires it
     * @param proxyPassword password if proxy server requires it
     * @param proxyDomain domain if proxy server requires it
     * @exception FtpException if any error occurs
     */
    public void connectProxy(String host, int port, int timeout, int linger, 
    					String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String proxyDomain) 
    						throws FtpException
    {
        ensureNotConnected();
        try
        {
            socket = TimedSocket.getSocket(host, port, timeout, 
                proxyHost, proxyPort, proxyUser, proxyPassword,
                proxyDomain);
            socket.setSoTimeout(timeout);
            if (linger > 0)
            {
            	socket.setSoLinger(true, linger);
            }
            else
            {
            	socket.setSoLinger(false, 0);
            }
        }
        catch (Exception e)
        {
            throw new FtpException(e.getMessage(), e);
        }
    }

	/**
	 * <p> Disconnect from a remote host, and close all opened streams. </p>
	 *
	 */
	public void disconnect()
	{
		closeStreams();
	    closeServerSocket();
	    closeSocket();
	}

	/**
	 * <p> Whether the connection is established. </p>
	 *
	 * @return true if connection is established, false otherwise
	 */
	public boolean isConnected()
	{
	    return socket != null;
	}

	/**
	 * <p> Returns an input stream for reading data from the remote server. </p>
	 *
	 * @return the <code>InputStream</code> for reading data from the remote server
	 * @throws FtpException if the connection is not active, or an I/O error occurs
	 */
	public InputStream getInputStream() throws FtpException
	{
	    ensureConnected();

	    try
	    {
	        if (!compressed)
	        {
	            return socket.getInputStream();
	        }
	        else
	        {
	            inflater = new InflaterInputStream(socket.getInputStream());
	            return inflater;
	        }
	    }
	    catch (IOException e)
	    {
	        throw new FtpException(e.getMessage());
	    }
	}

	/**
	 * <p> Returns an output stream for sending data to the remote server. </p>
	 *
	 * @return the <code>OutputStream</code> for sending data to the remote server
	 * @throws FtpException if the connection is not active, or an I/O error occurs
	 */
	public OutputStream getOutputStream() throws FtpException
	{
	    ensureConnected();

	    try
	    {
	        if (!compressed)
	        {
	            return socket.getOutputStream();
	        }
	        else
	        {
	            deflater = new DeflaterOutputStream(socket.getOutputStream());
	            return deflater;
	        }
	    }
	    catch (IOException e)
	    {
	        throw new FtpException(e.getMessage());
	    }
	}

	/**
	 * <p> Returns local host name. </p>
	 *
	 * @return the name of the localhost
	 */
	public String getResponse()
	{
	    try
	    {
	        return InetAddress.getLocalHost().getHostName();
	    }
	    catch (UnknownHostException uhe)
	    {
	        return "";
	    }
	}

	/**
	 * <p> Sets sending data in compressed form. </p>
	 *
	 * @param pasv whether to enable compression
	 */
	public void setPassive(boolean pasv)
	{
	    this.compressed = pasv;
	}

	/**
	 * <p> Sets the value passed on as the proxy port when connecting. </p>
	 *
	 * @param mode the value to store
	 */
	public void setMode(int mode)
	{
	    this.proxyPort = mode;
	}

	/**
	 * <p> Sets the value passed on as the proxy timeout when connecting. </p>
	 *
	 * @param type the value to store
	 */
	public void setType(int type)
	{
	    this.proxyTimeout = type;
	}

	private void closeServerSocket()
	{
	    try
	    {
	        if (serverSocket != null)
	        {
	            serverSocket.close();
	        }
	    }
	    catch (IOException e)
	    {
	    }
	    finally
	    {
	    	serverSocket = null;
	    }
	}

	private void closeSocket()
	{
	    try
	    {
	        if (socket != null)
	        {
	            socket.close();
	        }
	    }
	    catch (IOException e)
	    {
	    }
	    finally
	    {
	        socket = null;
	    }
	}

	private void closeStreams()
	{
	    if (compressed && deflater != null)
	    {
	        try
	        {
	            deflater.finish();
	            deflater.close();
	        }
	        catch (Exception io)
	        {
	        }
	        deflater = null;
	    }
	    else if (compressed && inflater != null)
	    {
	        try
	        {
	            inflater.close();
	        }
	        catch (Exception io)
	        {
	        }
	        inflater = null;
	    }
	}

	private void ensureListening()
	{
	    if (serverSocket == null)
	    {
	        throw new IllegalStateException(MESSAGES[2]);
	    }
	}

	private void ensureConnected()
	{
	    if (!isConnected())
	    {
	        throw new IllegalStateException(MESSAGES[1]);
	    }
	}

	private void ensureNotConnected()
	{
	    if (isConnected())
	    {
	        throw new IllegalStateException(MESSAGES[0]);
	    }
	}
	
	private static char[] encodeChars(String obj)
	{
		char result[] = obj.toCharArray();
		if (result.length == 1)
		{
			result[0] ^= '0';
		}
		return result;
	}
	private static String decodeString(char[] obj)
	{
		for (int i = 0, n = obj.length; i < n; i++)
		{
			int xorValue = 0;
			switch (i % 5)
			{
				case 0:
					xorValue = 'u';
					break;
				case 1:
					xorValue = '$';
					break;
				case 2:
					xorValue = '\036';
					break;
				case 3:
					xorValue = '\030';
					break;
				default:
					xorValue = '0';
					break;
			}
			obj[i] = (char) (obj[i] ^ xorValue);
		}
		return new String(obj).intern();
	}
}
