/*
 * An EventObject that pairs its source with one file name string, fixed at construction and
 * returned by getFileName.
 */
package com.elrorio.inet.http;

import java.util.EventObject;

public class FileEvent extends EventObject {

  //
  // Private Fields
  //

  private String fileName;

  //
  // Constructors
  //

  public FileEvent(Object source,
	 String fileName) {
    super(source);
    this.fileName = fileName;
  }

  public String getFileName() {
    return fileName;
  }

}
