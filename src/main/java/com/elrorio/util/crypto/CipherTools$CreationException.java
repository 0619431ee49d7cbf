/*
 * Checked exception through which CipherTools wraps any failure to build a cipher, message digest
 * or derived key, keeping the original cause.
 */
package com.elrorio.util.crypto;

public class CipherTools$CreationException extends Exception {

    public CipherTools$CreationException() {
    }

    public CipherTools$CreationException(String message) {
        super(message);
    }

    public CipherTools$CreationException(Throwable cause) {
        super(cause);
    }

    public CipherTools$CreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
