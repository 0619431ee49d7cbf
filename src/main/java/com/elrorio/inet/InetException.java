package com.elrorio.inet;

public class InetException extends WrappedException {

  /**
   * Creates a new InetException.
   */
  public InetException() {
    super();
  }

  /**
   * Creates a new InetException with a message.
   *
   * @param message  the detail message.
   */
  public InetException(String message) {
    super(message);
  }

  /**
   * Creates a new InetException with a cause.
   *
   * @param cause the cause
   */
  public InetException(Exception cause) {
    super(cause);
  }

}
