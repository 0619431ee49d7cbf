/*
 * IOException that keeps its cause in its own field, which getCause returns; only the Throwable
 * constructor sets it, rejecting null through Assert.notNull, so the other constructors report no
 * cause.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * The ChainedIOException class
 *
 */
public class ChainedIOException extends IOException {
    private Throwable cause;

    public ChainedIOException() {
    }

    public ChainedIOException(String message) {
        super(message);
    }

    public ChainedIOException(Throwable cause) {
        Assert.notNull(cause);
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }
}
