/*
 * Callbacks that an archiver makes after compressing or decompressing a file.
 */
package com.elrorio.archive;

import java.util.EventListener;

public interface ArchiveListener extends EventListener {

  public void onCompressed(ZipFileEvent event);

  public void onDecompressed(UnzipFileEvent event);

}
