package com.elrorio.util.workflow.operators;

public final class NumberEqualsOperator extends AbstractBinaryOperator {

  public NumberEqualsOperator() {
    super("=");
  }

  protected boolean test(Object leftValue, Object rightValue) {
    return toLong(leftValue) == toLong(rightValue);
  }

}
