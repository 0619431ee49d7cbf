/*
 * An EventObject that carries one text string, fixed at construction and returned read-only by
 * getText.
 */
package com.elrorio.inet.http;

import java.util.EventObject;

public class ErrorEvent2 extends EventObject {

  //
  // Private Fields
  //

  private String text;

  //
  // Constructors
  //

  public ErrorEvent2(Object source,
	 String text) {
    super(source);
    this.text = text;
  }

  public String getText() {
    return text;
  }

}
