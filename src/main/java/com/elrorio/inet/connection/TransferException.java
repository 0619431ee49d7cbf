/*
 * Checked exception that can carry an underlying exception, returned through ExceptionWrapper's
 * getException rather than Throwable's cause chain.
 */
package com.elrorio.inet.connection;

import com.elrorio.util.ExceptionWrapper;

/**
 * Exception that can wrap an underlying exception.
 *
 */
public class TransferException extends Exception implements ExceptionWrapper {

    private Exception cause;
    
    public TransferException(String msg) {
        super(msg);
    }
    
    public TransferException(String msg, Exception cause) {
        this(msg);
        this.cause = cause;
    }

    /**
     * Null when built with the message-only constructor.
     */
    public Exception getException() {
        return cause;
    }
}
