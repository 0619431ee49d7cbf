/*
 * Accepts an extension string when the file name fixed at construction ends with it, so one
 * instance tests many candidate extensions against one name.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.collections.Criterion;

public class ImageFileChooser$ExtensionCriterion implements Criterion {

  private final String name;

  public ImageFileChooser$ExtensionCriterion(String name) {
    this.name = name;
  }

  public boolean accepts(Object o) {
    String extension = (String) o;
    return name.endsWith(extension);
  }
}
