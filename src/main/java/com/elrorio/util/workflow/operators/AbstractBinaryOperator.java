package com.elrorio.util.workflow.operators;

import com.elrorio.util.workflow.BinaryOperator;

/**
 * Base of the operators that compare or connect two values to a <code>Boolean</code>. Operators of
 * one class are equal, so that a stored expression finds its operator among those offered.
 */
public abstract class AbstractBinaryOperator implements BinaryOperator {

  private final String symbol;

  protected AbstractBinaryOperator(String symbol) {
    this.symbol = symbol;
  }

  public Object apply(Object leftValue, Object rightValue) {
    return Boolean.valueOf(test(leftValue, rightValue));
  }

  protected abstract boolean test(Object leftValue, Object rightValue);

  protected static boolean toBoolean(Object value) {
    return value != null && ((Boolean) value).booleanValue();
  }

  protected static long toLong(Object value) {
    return value != null ? ((Number) value).longValue() : 0;
  }

  protected static String toText(Object value) {
    return value != null ? value.toString() : "";
  }

  public boolean equals(Object obj) {
    return obj != null && getClass() == obj.getClass();
  }

  public int hashCode() {
    return getClass().hashCode();
  }

  public String toString() {
    return symbol;
  }

}
