package com.elrorio.util.workflow.operators;

public final class NumberGreaterOperator extends AbstractBinaryOperator {

  public NumberGreaterOperator() {
    super(">");
  }

  protected boolean test(Object leftValue, Object rightValue) {
    return toLong(leftValue) > toLong(rightValue);
  }

}
