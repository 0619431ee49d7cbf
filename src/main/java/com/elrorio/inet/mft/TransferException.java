/*
 * Checked base for failures PasswordChangeEvent.changePassword rethrows.
 */
package com.elrorio.inet.mft;

public abstract class TransferException extends Exception {
}
