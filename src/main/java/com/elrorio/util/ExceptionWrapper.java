package com.elrorio.util;

/**
 * An exception that carries another exception as its cause.
 */
public interface ExceptionWrapper {
    Exception getException();
}
