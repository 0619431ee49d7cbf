package com.elrorio.inet.ftp;

import com.elrorio.util.ExceptionWrapper;

/**
 * <p> Represents superclass of the FTP client exceptions. </p>
 */
public class FtpException extends Exception implements ExceptionWrapper
{
    protected final Exception cause;

    /**
     * <p> Creates an FtpException with a given message. </p>
     *
     * @param message the error message
     */
    public FtpException(String message)
    {
        this(message, null);
    }

    /**
     * <p> Creates an FtpException with a given message and the cause exception. </p>
     *
     * @param message the error message
     * @param cause   the cause exception
     */
    public FtpException(String message, Exception cause)
    {
        super(message);
        this.cause = cause;
    }


    /**
     * <p> Creates an FtpException wrapping the given exception. </p>
     *
     * @param cause  the cause exception
     */
    public FtpException(Exception cause)
    {
        this(cause.getMessage(), cause);
    }

    /**
     * Returns the cause exception.
     *
     * @return the cause exception
     */
    public Exception getException()
    {
        return cause;
    }
}
