package com.elrorio.util.workflow.operators;

public final class NumberNotEqualOperator extends AbstractBinaryOperator {

  public NumberNotEqualOperator() {
    super("!=");
  }

  protected boolean test(Object leftValue, Object rightValue) {
    return toLong(leftValue) != toLong(rightValue);
  }

}
