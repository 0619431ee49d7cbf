package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.ObjectFinder;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class ImageFileChooser$ImageFilter extends FileFilter {

  private final String description;
  private final List extensions;

  /**
   * @param extensions    supported extensions
   * @param description   description used in file type combination box
   */
  public ImageFileChooser$ImageFilter(String[] extensions, String description) {
    Assert.notNull(extensions);
    this.extensions = Arrays.asList(extensions);
    Assert.notNull(description);
    this.description = description;
  }

  /**
   * Friendly description
   *
   * @return  description
   */
  public String getDescription() {
    return description;
  }

  /**
   * Whether the given file is accepted by this filter.
   *
   * @param file      file in consideration
   * @return  true if supported
   */
  public boolean accept(File file) {
    return file.isDirectory() || hasSupportedExtension(file);
  }

  private boolean hasSupportedExtension(File file) {
    return new ObjectFinder(new ImageFileChooser$ExtensionCriterion(file.getName())).find(extensions) != null;
  }
}
