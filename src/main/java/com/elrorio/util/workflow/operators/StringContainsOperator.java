package com.elrorio.util.workflow.operators;

public final class StringContainsOperator extends AbstractBinaryOperator {

  public StringContainsOperator() {
    super("contains");
  }

  protected boolean test(Object leftValue, Object rightValue) {
    return toText(leftValue).indexOf(toText(rightValue)) != -1;
  }

}
