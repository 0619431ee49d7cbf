package com.elrorio.inet.file;

import com.elrorio.util.Assert;
import com.elrorio.util.Wildcard;

/**
 * FileFilter2 implementation to filter file names matching a wildcard pattern.
 */
public class WildcardNameFilter implements FileFilter2 {

  private final Wildcard wildcard;

  /**
   * @param pattern String wildcard pattern
   */
  public WildcardNameFilter(String pattern) {
    Assert.notNull(pattern);

    this.wildcard = new Wildcard(pattern);
  }

  /**
   * @return false if name does not match pattern
   */
  public boolean accept(FileNode file) {
    return this.accept(file.getName4());
  }

  /**
   * @return false if name does not match pattern
   */
  public synchronized boolean accept(String name) {

    return wildcard.matches(name);

  }
}
