/*
 * Checked exception that carries only a message and offers no cause constructor.
 */
package com.elrorio;

public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}
