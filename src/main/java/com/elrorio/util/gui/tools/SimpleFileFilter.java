package com.elrorio.util.gui.tools;

/**
 * A file chooser filter that accepts directories and the files with one of the given extensions.
 */
public class SimpleFileFilter extends ImageFileChooser$ImageFilter {

  public SimpleFileFilter(String description, String[] extensions) {
    super(extensions, description);
  }
}
