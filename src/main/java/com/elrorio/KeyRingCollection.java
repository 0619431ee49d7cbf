package com.elrorio;

/**
 * Flow flag read by the key rings; it stays 0.
 */
public class KeyRingCollection {

    public static int mode;

    private KeyRingCollection() {
    }
}
