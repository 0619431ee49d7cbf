package com.elrorio.util.workflow.operators;

public final class StringNotContainOperator extends AbstractBinaryOperator {

  public StringNotContainOperator() {
    super("does not contain");
  }

  protected boolean test(Object leftValue, Object rightValue) {
    return toText(leftValue).indexOf(toText(rightValue)) == -1;
  }

}
