package com.elrorio.util.serialization.xml;

import java.beans.ExceptionListener;

/**
 * An extension of the <code>java.beans.XMLEncoder</code>'s <code>ExceptionListener</code> that allows
 * to access the last thrown exception.
 */
public class XMLExceptionListener implements ExceptionListener {

    private Throwable error;

    /**
     * Returns the last thrown exception.
     *
     * @return <code>Throwable</code>.
     */
    public Throwable getError() {
        return error;
    }

    /**
     * Stores the exception as new the <code>XMLExceptionListener</code>'s state.
     *
     * @param e - any exception raised during the XML encoding process.
     */
    public void exceptionThrown(Exception e) {
        this.error = e;
    }

}
