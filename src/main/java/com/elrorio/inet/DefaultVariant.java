/*
 * Declares no members of its own beyond those of ChainedException.
 */
package com.elrorio.inet;

public class DefaultVariant extends ChainedException {
}
