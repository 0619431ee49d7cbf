package com.elrorio.util.workflow.operators;

public final class StringEqualsOperator extends AbstractBinaryOperator {

  public StringEqualsOperator() {
    super("=");
  }

  protected boolean test(Object leftValue, Object rightValue) {
    return toText(leftValue).equals(toText(rightValue));
  }

}
