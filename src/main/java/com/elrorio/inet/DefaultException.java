/*
 * Exception type adding nothing to ChainedException beyond its own class.
 */
package com.elrorio.inet;

public class DefaultException extends ChainedException {
}
