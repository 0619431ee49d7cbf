/*
 * Checked exception with no message, constructible only within its package or by subclasses.
 */
package com.elrorio.inet;

public class InetException2 extends Exception {
    protected InetException2() {
    }
}
