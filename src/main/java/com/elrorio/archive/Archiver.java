/*
 * Operations to compress and decompress files, each with an optional target, failing with
 * ArchiveException, plus registration of ArchiveListener objects.
 */
package com.elrorio.archive;

import java.io.File;

public interface Archiver {

  public void compress(File source)
      throws ArchiveException;

  public void compress(File source, File target)
      throws ArchiveException;

  public void decompress(File source)
      throws ArchiveException;

  public void decompress(File source, File target)
      throws ArchiveException;

  public void addListener(ArchiveListener listener);

  public void removeListener(ArchiveListener listener);

}
