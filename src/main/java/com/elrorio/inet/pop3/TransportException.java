package com.elrorio.inet.pop3;

import com.elrorio.util.ExceptionWrapper;

public class TransportException extends Exception implements ExceptionWrapper {

  //
  // Private Fields
  //

  private Exception cause;
  public static boolean verbose = false;

  //
  // Constructors
  //

  public TransportException(String reason) {
    super(reason);
  }

  public TransportException(String reason,
				  Exception cause) {
    this(reason);
    this.cause = cause;
  }

  //
  // Exception Methods
  //

  public Exception getException() {
    return cause;
  }

}
