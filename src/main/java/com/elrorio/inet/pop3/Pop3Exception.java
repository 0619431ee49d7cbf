/*
 * A checked exception that carries a message and an optional wrapped Exception, exposed through
 * getException for the ExceptionWrapper interface.
 */
package com.elrorio.inet.pop3;

import com.elrorio.util.ExceptionWrapper;

public class Pop3Exception extends Exception implements ExceptionWrapper {

  //
  // Private Fields
  //

  private Exception cause;
  public static boolean flag = false;

  //
  // Constructors
  //

  public Pop3Exception(String reason) {
    super(reason);
  }

  public Pop3Exception(String reason,
				  Exception cause) {
    this(reason);
    // The cause is kept in this class's own field and not passed to super, so Throwable.getCause()
    // stays null; callers read it through getException.
    this.cause = cause;
  }

  //
  // Exception Methods
  //

  public Exception getException() {
    return cause;
  }

}
