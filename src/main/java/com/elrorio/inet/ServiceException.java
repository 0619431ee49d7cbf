/*
 * An exception type whose three constructors pass either nothing, a message or an exception on to
 * WrappedException.
 */
package com.elrorio.inet;

public class ServiceException extends WrappedException
{
    public ServiceException() {
    }

    public ServiceException(final String message) {
        super(message);
    }

    public ServiceException(final Exception e) {
        super(e);
    }
}
