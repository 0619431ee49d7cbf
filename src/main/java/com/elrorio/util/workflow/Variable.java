package com.elrorio.util.workflow;

import com.elrorio.util.Assert;

public final class Variable {

  public static int counter;

  private final String name;
  private Object value;

  public Variable(String name, Object value) {
    Assert.notNull(name);
    this.name = name;
    this.value = value;
  }

  public Variable() {
    this("", null);
  }

  public String getName() {
    return name;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

}
