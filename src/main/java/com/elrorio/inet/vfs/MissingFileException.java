/*
 * An empty VirtualFileException subclass, so this failure can be caught on its own.
 */
package com.elrorio.inet.vfs;

public class MissingFileException extends VirtualFileException {

}
