package com.elrorio.util.workflow.operators;

public final class StringNotEqualOperator extends AbstractBinaryOperator {

  public StringNotEqualOperator() {
    super("!=");
  }

  protected boolean test(Object leftValue, Object rightValue) {
    return !toText(leftValue).equals(toText(rightValue));
  }

}
