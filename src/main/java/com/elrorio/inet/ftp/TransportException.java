package com.elrorio.inet.ftp;

/**
 * <p> Represents an error on the transport level. </p>
 */
public class TransportException extends FtpException 
{
    /**
     * <p> Creates a TransportException with a specified message. </p>
     *
     * @param message the human-readable message with details
     */
    public TransportException(String message)
	{
		super(message);
	}

    /**
     * <p> Creates a TransportException with a specified message and cause exception. </p>
     *
     * @param message the human-readable message with details
     * @param cause   the cause exception
     */
    public TransportException(String message, Exception cause)
	{
		super(message, cause);
	}
}
