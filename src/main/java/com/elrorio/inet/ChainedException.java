/*
 * Checked exception offering the four usual Exception constructors, each passing its message and
 * cause straight to the superclass.
 */
package com.elrorio.inet;

/**
 * The ChainedException class
 *
 */
public class ChainedException extends Exception {
    public ChainedException() {
    }

    public ChainedException(String msg) {
        super(msg);
    }

    public ChainedException(Throwable cause) {
        super(cause);
    }

    public ChainedException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
