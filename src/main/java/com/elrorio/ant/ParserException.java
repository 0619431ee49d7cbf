package com.elrorio.ant;

public class ParserException extends Exception {

    private Exception wrapped;
	public static boolean strict;

    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param message the detail message.
     */
    public ParserException(String message) {
        super(message);
    }

    /**
     * Constructs a new exception with the specified detail message and a given Exception.
     *
     * @param message the detail message
     * @param ex      wrapped exception
     */
    public ParserException(String message, Exception ex) {
        super(message);
        this.wrapped = ex;
    }

    /**
     * Returns the wrapped exception this ParserException holds.
     *
     * @return the wrapped exception this ParserException holds
     */
    public Exception getWrapped() {
        return wrapped;
    }

}
