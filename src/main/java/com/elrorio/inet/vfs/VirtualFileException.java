/*
 * Abstract checked exception with no members of its own; subclasses must be caught or declared.
 */
package com.elrorio.inet.vfs;

public abstract class VirtualFileException extends Exception {

}
