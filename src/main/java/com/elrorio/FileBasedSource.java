package com.elrorio;

import com.elrorio.inet.MailMessage;

import java.io.File;

/**
 * A file selection that carries the options for its operation.
 */
public class FileBasedSource
  extends FileSelectionEvent
{
  /** Options controlling the operation. */
  private PrivateKeyHolder options;

  /**
   * Creates a source from two files.
   * @param target the target file.
   * @param source the source file.
   * @param options options that control the operation.
   */
  public FileBasedSource(File target, File source, PrivateKeyHolder options) {
    super(target, source);
    this.options = options;
  }

  /**
   * Creates a source from a buffer.
   * @param buffer the source buffer.
   * @param options options that control the operation.
   */
  public FileBasedSource(MailMessage buffer, PrivateKeyHolder options) {
    super(buffer);
    this.options = options;
  }

  /**
   * Returns options that control the operation.
   * @return options that control the operation.
   */
  public PrivateKeyHolder getOptions() {
    return options;
  }
}
