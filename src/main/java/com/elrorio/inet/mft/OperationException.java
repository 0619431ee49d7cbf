/*
 * Checked base for the failures AuthenticationEvent.authenticate rethrows.
 */
package com.elrorio.inet.mft;

public abstract class OperationException extends Exception {

    public static int eventCounter;
}
