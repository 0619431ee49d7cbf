/*
 * Reports a key's algorithm name plus its modulus and public exponent as BigIntegers.
 */
package com.elrorio;

import java.math.BigInteger;

public interface CryptoKeyInfo {
  
    String getAlgorithm();

    BigInteger getModulus();

    BigInteger getPublicExponent();

}
