package com.elrorio.util.workflow.operators;

public final class BooleanEqualsOperator extends AbstractBinaryOperator {

  public BooleanEqualsOperator() {
    super("=");
  }

  protected boolean test(Object leftValue, Object rightValue) {
    return toBoolean(leftValue) == toBoolean(rightValue);
  }

}
