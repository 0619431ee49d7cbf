/*
 * IOException holding another exception, returned by getException; its message is copied from it.
 */
package com.elrorio.inet;

import java.io.IOException;

public class WrappedIOException extends IOException {


    private Exception cause;
    

    public WrappedIOException() { super(); }


    public WrappedIOException(String msg) {
        super(msg);
    }


    public WrappedIOException(Exception cause) {
        // A null cause throws NullPointerException here.
        this(cause.getMessage());
        this.cause  = cause;
    }


    public Exception getException() {
        return cause;
    }
}
