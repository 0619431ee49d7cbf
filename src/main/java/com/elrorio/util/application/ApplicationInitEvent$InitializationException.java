package com.elrorio.util.application;

/**
 * An exception that is thrown if the event was not properly handled.
 *
 */
public class ApplicationInitEvent$InitializationException extends Exception {
	
	/**
	 * Creates a new instance of the exception
	 * 
	 * @param cause the cause of the exception
	 */
	public ApplicationInitEvent$InitializationException(Throwable cause) {
		super(cause);
	}
	
}
