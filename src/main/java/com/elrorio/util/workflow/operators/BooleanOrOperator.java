package com.elrorio.util.workflow.operators;

public final class BooleanOrOperator extends AbstractBinaryOperator {

  public BooleanOrOperator() {
    super("or");
  }

  protected boolean test(Object leftValue, Object rightValue) {
    return toBoolean(leftValue) || toBoolean(rightValue);
  }

}
