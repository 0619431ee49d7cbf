/*
 * Checked exception with no state of its own, visible only inside this package.
 */
package com.elrorio.inet.mft.security;

final class ThreadStartException extends Exception {
}
