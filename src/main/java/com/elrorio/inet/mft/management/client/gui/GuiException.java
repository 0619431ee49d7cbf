/*
 * An abstract checked exception that declares no members of its own; only its subclasses can be
 * instantiated.
 */
package com.elrorio.inet.mft.management.client.gui;

public abstract class GuiException extends Exception {
}
