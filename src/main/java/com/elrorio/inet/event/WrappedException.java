package com.elrorio.inet.event;

import com.elrorio.util.ExceptionWrapper;

/**
 * The Class WrappedException used to wrap the exceptions.
 */

public class WrappedException extends Exception implements ExceptionWrapper {

  private Exception _wrapped;
  public static boolean enabled;

  /**
   * Constructor
   *
   * @param message String that contains the message of the exception
   */
  public WrappedException(String message) {

    super(message);
  }

  /**
   * Constructor
   *
   * @param message String that contains the message of the exception
   * @param ex The Exception to wrap
   */
  public WrappedException(String message, Exception ex) {

    this(message);

    _wrapped = ex;
  }

  /**
   * Returns the wrapped exception
   *
   * @return the wrapped exception
   */
  public Exception getException() {

    return _wrapped;
  }
}
