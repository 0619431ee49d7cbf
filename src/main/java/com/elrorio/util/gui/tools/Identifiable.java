/*
 * Contract for objects that can report an identifier as a String through getId.
 */
package com.elrorio.util.gui.tools;

public interface Identifiable {

  String getId();
}
