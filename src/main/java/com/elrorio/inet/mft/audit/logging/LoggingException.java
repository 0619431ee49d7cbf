/*
 * Checked exception for logging failures, with the four standard constructor forms: none, message,
 * message with cause, and cause alone.
 */
package com.elrorio.inet.mft.audit.logging;

public class LoggingException extends Exception {
  public LoggingException() {
  }

  public LoggingException(String message) {
    super(message);
  }

  public LoggingException(String message, Throwable cause) {
    super(message, cause);
  }

  public LoggingException(Throwable cause) {
    super(cause);
  }
}
