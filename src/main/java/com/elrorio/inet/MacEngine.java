/*
 * A Mac built from an HmacAlgorithm with no provider or algorithm name, initialised with a null
 * key in its constructor.
 */
package com.elrorio.inet;

import java.security.InvalidKeyException;

import javax.crypto.Mac;

public class MacEngine extends Mac {

	public static int count;

    public MacEngine() {
        super(new HmacAlgorithm(), null, null);
        try {
			init(null);
		} catch (InvalidKeyException e) {
		}
    }
}
