/*
 * Hands a key exchange init message to the secure channel and always returns true, whether or not
 * startKeyExchange throws.
 */
package com.elrorio.inet;

public class ExceptionSafeHandler extends MessageVisitor4 {

    private final SecureChannel handler2;

    protected ExceptionSafeHandler(SecureChannel handler) {
        super(handler);
        handler2 = handler;
    }

    public boolean visit(KeyExchangeInit message) {
        try {
            handler2.startKeyExchange(message);
        } catch (Exception ex) { }
        return true;
    }


}
