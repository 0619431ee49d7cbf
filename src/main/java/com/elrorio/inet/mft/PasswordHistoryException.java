/*
 * TransferException carrying an int code, usable as a PasswordChangeEvent failure.
 */
package com.elrorio.inet.mft;

public class PasswordHistoryException extends TransferException {
	private final int code;

	public PasswordHistoryException(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
}
