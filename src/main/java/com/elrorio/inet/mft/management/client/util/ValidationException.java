/*
 * Checked exception that holds only a message string, passed to Exception.
 */
package com.elrorio.inet.mft.management.client.util;

public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}
