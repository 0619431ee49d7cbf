/*
 * Checked exception for SMTP client failures, carrying a message and, when one was given, the
 * underlying exception that caused it.
 */
package com.elrorio.inet.v;

import com.elrorio.util.ExceptionWrapper;

/**
 * Signals an error occurred within  {@link SmtpClient}.
 */
public class SmtpException extends Exception implements ExceptionWrapper
{
	private Exception exception; 

  public SmtpException(String message)
  {
    super(message);
  } 


  public SmtpException(String message, Exception e)
  {
    this(message);
    // Kept in a separate field, not passed to Throwable, so getCause returns null and only
    // getException returns it.
    exception = e;
  }


  public Exception getException()
  {
    return exception; 
  }
}
