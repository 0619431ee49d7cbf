package com.elrorio.util.workflow.operators;

public final class StringNotMatchOperator extends AbstractBinaryOperator {

  public StringNotMatchOperator() {
    super("does not match");
  }

  protected boolean test(Object leftValue, Object rightValue) {
    return !toText(leftValue).matches(toText(rightValue));
  }

}
