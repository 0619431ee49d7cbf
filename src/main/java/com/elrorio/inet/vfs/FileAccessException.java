/*
 * A checked exception whose four constructors pass an optional message and an optional cause
 * straight to Exception.
 */
package com.elrorio.inet.vfs;

public class FileAccessException extends Exception {

  public FileAccessException() {
  }

  public FileAccessException(String msg) {
    super(msg);
  }

  public FileAccessException(Throwable cause) {
    super(cause);
  }

  public FileAccessException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
