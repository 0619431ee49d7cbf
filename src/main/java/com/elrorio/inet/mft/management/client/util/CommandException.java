/*
 * Checked exception that holds only a message string, handed straight to Exception.
 */
package com.elrorio.inet.mft.management.client.util;

public class CommandException extends Exception {
    public CommandException(String message) {
        super(message);
    }
}
