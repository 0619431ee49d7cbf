/*
 * A FileInfoFilter stage that returns its input sorted, by default with FileInfoComparator, and
 * can be chained to another filter.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.util.Arrays;
import java.util.Comparator;

public class SortingFilter extends FileInfoFilter {

  private final Comparator comparator;

  public SortingFilter(Comparator comparator, FileInfoFilter pipe) {
    super(pipe);
    Assert.notNull(comparator);
    this.comparator = comparator;
  }

  public SortingFilter(FileInfoFilter pipe) {
    this(new FileInfoComparator(), pipe);
  }

  public SortingFilter(Comparator comparator) {
    this(comparator, null);
  }

  public SortingFilter() {
    this(new FileInfoComparator());
  }

  protected FileInfo[] filterInfos(FileInfo[] infos) throws CloneNotSupportedException {
    // Sorts a shallow copy, so the caller's array keeps its order while the FileInfo objects are
    // shared.
    FileInfo[] result = (FileInfo[]) infos.clone();
    Arrays.sort(result, comparator);
    return result;
  }

} // SortingFilter
