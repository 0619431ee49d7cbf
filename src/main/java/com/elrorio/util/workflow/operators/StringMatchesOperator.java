package com.elrorio.util.workflow.operators;

public final class StringMatchesOperator extends AbstractBinaryOperator {

  public StringMatchesOperator() {
    super("matches");
  }

  protected boolean test(Object leftValue, Object rightValue) {
    return toText(leftValue).matches(toText(rightValue));
  }

}
