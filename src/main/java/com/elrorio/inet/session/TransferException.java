package com.elrorio.inet.session;

import java.io.IOException;

/**
 * The <code>TransferException</code> exception is thrown when an error occurs during 
 * file transfers. 
 */
public class TransferException
    extends IOException
{

    protected Exception cause;

    /**
     * Creates a new exception with a specified message.
     *
     * @param msg The error message.
     */
    public TransferException(String msg)
    {
        super(msg);
    }

    /** 
     * Creates a new exception with a specified message. The cause can
     * be specified so that it may be recovered by the client.
     *
     * @param msg The error message.
     * @param ex The cause.
     */
    public TransferException(String msg, Exception ex)
    {
        super(msg);
        cause = ex;
    }

    /** 
     * Retrieves the cause. 
     *
     * @return The cause of the exception.
     */
    public Exception getCauseException()
    {
        return cause;
    }
}
