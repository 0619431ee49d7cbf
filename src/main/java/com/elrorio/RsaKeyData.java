/*
 * Read-only view of an RSA key as a name, a modulus and an exponent.
 */
package com.elrorio;

import java.math.BigInteger;

public interface RsaKeyData {

    public String keyName();
    public BigInteger modulus();
    public BigInteger exponent();
}
