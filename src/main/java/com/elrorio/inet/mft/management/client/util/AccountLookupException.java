/*
 * Checked exception carrying only a message; SetUserQuotaCommand.process catches it and prints a
 * per-user message instead of failing.
 */
package com.elrorio.inet.mft.management.client.util;

public class AccountLookupException extends Exception {
    public AccountLookupException(String message) {
        super(message);
    }
}
