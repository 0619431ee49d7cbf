package com.elrorio;

/**
 * The public key of an RSA key pair made by {@link RsaKeyGenerator}: the public exponent and
 * the modulus, in decimal, parted by a separator.
 */
public class Location {

    private final String keyString;

    public Location(String keyString) {
        this.keyString = keyString;
    }

    public String getKeyString() {
        return keyString;
    }
}
