/*
 * An expression that combines two sub-expressions with a binary operator. compute evaluates the
 * left side, then the right side, and passes both values to the operator. The setters reject null,
 * and the no-arg constructor fills every slot with a Null placeholder, so it computes null.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public final class BinaryExpression implements Expression {

  private Expression leftExpression;
  private Expression rightExpression;
  private BinaryOperator operator;

  public BinaryExpression(Expression leftExpression, BinaryOperator operator,
    Expression rightExpression) {
    setLeftExpression(leftExpression);
    setOperator(operator);
    setRightExpression(rightExpression);
  }

  public BinaryExpression() {
    this(new NullExpression(), new NullOperator(), new NullExpression());
  }

  public Expression getLeftExpression() {
    return leftExpression;
  }

  public void setLeftExpression(Expression leftExpression) {
    Assert.notNull(leftExpression);
    this.leftExpression = leftExpression;
  }

  public Expression getRightExpression() {
    return rightExpression;
  }

  public void setRightExpression(Expression rightExpression) {
    Assert.notNull(rightExpression);
    this.rightExpression = rightExpression;
  }

  public BinaryOperator getOperator() {
    return operator;
  }

  public void setOperator(BinaryOperator operator) {
    Assert.notNull(operator);
    this.operator = operator;
  }

  /**
   * Both sides are always evaluated, left first, even when the operator ignores one of them, so
   * any side effects in both sub-expressions happen in that order.
   */
  public Object compute(Context context) {
    Object leftValue = leftExpression.compute(context);
    Object rightValue = rightExpression.compute(context);
    return operator.apply(leftValue, rightValue);
  }

  /**
   * Renders in infix form with single spaces; for example, left "a", operator "+" and right "b"
   * give "(a + b)".
   */
  public String toString() {
    int count = Variable.counter;
    String statement = new StringBuffer().append("(").append(leftExpression).append(" ").
      append(operator).append(" ").append(rightExpression).
      append(")").toString();
    if (count != 0)
      Event.handledCount += 1;
    return statement;
  }

}
