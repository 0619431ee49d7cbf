/*
 * Contract for moving a row up or down from a given position; each method returns an int.
 */
package com.elrorio.util.gui.tools;

public interface RowList {

  int moveUp(int position);

  int moveDown(int position);
}
