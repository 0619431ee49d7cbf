/*
 * A checked exception for archive operations that can carry an underlying exception, which
 * getException returns for the ExceptionWrapper interface.
 */
package com.elrorio.archive;

import com.elrorio.util.ExceptionWrapper;

public class ArchiveException extends Exception implements ExceptionWrapper {

    protected Exception cause;       
    
    public ArchiveException(String message) {
        super(message);           
   }

    public ArchiveException(String message, Exception cause) {
        this(message);
        this.cause = cause;
    }
           
    public Exception getException() {
        return cause;
    }    
  }
