/*
 * A package-private IOException subtype with an optional detail message.
 */
package com.elrorio.inet;

import java.io.IOException;

class ProtocolIOException extends IOException {
	public ProtocolIOException() {
		super();
	}

	public ProtocolIOException(String s) {
		super(s);
	}
}
