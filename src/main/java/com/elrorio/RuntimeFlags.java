package com.elrorio;

/**
 * Flow flag read by the transfer clients of this package; it stays false.
 */
public class RuntimeFlags {

    public static boolean shortCircuit;

    private RuntimeFlags() {
    }
}
