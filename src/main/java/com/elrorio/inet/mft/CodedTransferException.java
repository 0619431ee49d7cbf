package com.elrorio.inet.mft;

public class CodedTransferException extends TransferException {
	private final int code;

	public CodedTransferException(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
}
