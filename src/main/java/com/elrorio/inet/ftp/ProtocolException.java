package com.elrorio.inet.ftp;

/**
 * <p> Represents a protocol error. </p>
 */
public class ProtocolException extends FtpException 
{
    /**
     * <p> Creates a ProtocolException with a specified message. </p>
     *
     * @param message the human-readable message with details
     */
    public ProtocolException(String message)
	{
		super(message);
	}

    /**
     * <p> Creates a ProtocolException with a specified message and cause exception. </p>
     *
     * @param message the human-readable message with details
     * @param cause   the cause exception
     */
    public ProtocolException(String message, Exception cause)
	{
		super(message, cause);
	}
}
