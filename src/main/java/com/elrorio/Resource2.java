package com.elrorio;

/**
 * The private key of an RSA key pair made by {@link RsaKeyGenerator}: the private exponent and
 * the modulus, in decimal, parted by a separator.
 */
public class Resource2 {

    private final String keyString;

    public Resource2(String keyString) {
        this.keyString = keyString;
    }

    public String getKeyString() {
        return keyString;
    }
}
