package com.elrorio.util.gui.tools;

/**
 * <p>
 * Implemented by objects that tell whether they can be selected.
 * </p>
 */
public interface Selectable {

  boolean canSelect();
}
