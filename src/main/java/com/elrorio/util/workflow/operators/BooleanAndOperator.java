package com.elrorio.util.workflow.operators;

public final class BooleanAndOperator extends AbstractBinaryOperator {

  public BooleanAndOperator() {
    super("and");
  }

  protected boolean test(Object leftValue, Object rightValue) {
    return toBoolean(leftValue) && toBoolean(rightValue);
  }

}
