package com.elrorio.util.workflow.operators;

public final class BooleanNotEqualOperator extends AbstractBinaryOperator {

  public BooleanNotEqualOperator() {
    super("!=");
  }

  protected boolean test(Object leftValue, Object rightValue) {
    return toBoolean(leftValue) != toBoolean(rightValue);
  }

}
