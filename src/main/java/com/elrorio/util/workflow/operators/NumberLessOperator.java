package com.elrorio.util.workflow.operators;

public final class NumberLessOperator extends AbstractBinaryOperator {

  public NumberLessOperator() {
    super("<");
  }

  protected boolean test(Object leftValue, Object rightValue) {
    return toLong(leftValue) < toLong(rightValue);
  }

}
