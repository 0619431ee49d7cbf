/*
 * An event object that carries its source plus a name string, which may be null.
 */
package com.elrorio;

import java.util.EventObject;

public class NamedEvent2 extends EventObject{

  String name=null;

  public NamedEvent2(Object source, String name) {
    super(source);
    this.name=name;
  }
  public String getName(){
    return this.name;
  }
}
