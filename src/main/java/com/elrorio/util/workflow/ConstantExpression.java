/*
 * An expression that ignores the context and returns a fixed value. setValue rejects null, and the
 * no-arg constructor uses a fresh plain Object.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.Assert;

public final class ConstantExpression implements Expression {

  private Object value;

  public ConstantExpression(Object value) {
    setValue(value);
  }

  public ConstantExpression() {
    this(new Object());
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    Assert.notNull(value);
    this.value = value;
  }

  public Object compute(Context context) {
    return value;
  }

  public String toString() {
    return value.toString();
  }

}
