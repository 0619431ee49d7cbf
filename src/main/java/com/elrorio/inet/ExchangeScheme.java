/*
 * Declares the key and block sizes and derives a BlockCipher from exchange results.
 */
package com.elrorio.inet;

public interface ExchangeScheme {

    int getKeySize();

    int getBlockSize();

    BlockCipher derive(byte sharedSecret[], byte exchangeHash[]);

    BlockCipher derivePublic(byte sharedSecret[], byte exchangeHash[]) ;

}
