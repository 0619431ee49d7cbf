package com.elrorio;

/**
 * Flow flag read by the key generator; it stays 0.
 */
public class Flags {

    public static int guard;

    private Flags() {
    }
}
