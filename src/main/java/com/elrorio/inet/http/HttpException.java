package com.elrorio.inet.http;

import com.elrorio.util.ExceptionWrapper;

/**
 * Provides access to exceptions thrown by the HTTP client.
 * <P>Wraps any exception generated.
 *
 */
public class HttpException
        extends Exception
        implements ExceptionWrapper {
    private Exception exception;
    public static int debugFlag;

    /**
     * Creates an <CODE>HttpException</CODE> instance setting the given message.
     *
     * @param message the message
     */
    public HttpException(String message) {
        super(message);
    }

    /**
     * Creates an <CODE>HttpException</CODE> instance setting the given message and then stores an exception.
     *
     * @param message the message
     * @param e the stored exception
     */
    public HttpException(String message, Exception e) {
        this(message);
        this.exception = e;
    }

    /**
     * Accesses the stored <CODE>Exception</CODE>
     *
     * @return the <CODE>Exception</CODE>
     */
    public Exception getException() {
        return exception;
    }
}
