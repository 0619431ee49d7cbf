/*
 * Converts a FileInfo to text and parses text back; implementations are Serializable.
 */
package com.elrorio.util;

import java.io.Serializable;

public interface FileInfoFormat extends Serializable {
  String format(FileInfo fileInfo);

  FileInfo parse(String s);
}
