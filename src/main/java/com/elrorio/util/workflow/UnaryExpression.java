/*
 * An expression that applies a unary operator to the value of one inner expression. Both parts
 * must be non-null, and the no-arg constructor uses the Null placeholders, so it computes null.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.Assert;

public final class UnaryExpression implements Expression {

  private Expression expression;
  private UnaryOperator operator;

  public UnaryExpression(Expression expression, UnaryOperator operator) {
    setExpression(expression);
    setOperator(operator);
  }

  public UnaryExpression() {
    this(new NullExpression(), new NullOperator());
  }

  public Expression getExpression() {
    return expression;
  }

  public void setExpression(Expression expression) {
    Assert.notNull(expression);
    this.expression = expression;
  }

  public UnaryOperator getOperator() {
    return operator;
  }

  public void setOperator(UnaryOperator operator) {
    Assert.notNull(operator);
    this.operator = operator;
  }

  /**
   * The operand is computed first and then passed to the operator.
   */
  public Object compute(Context context) {
    Object operand = expression.compute(context);
    return operator.apply(operand);
  }

  /**
   * The constructor takes the expression before the operator, but the output puts the operator
   * first; for example, "-" and "x" give "(- x)".
   */
  public String toString() {
    return new StringBuffer().append("(").append(operator).append(" ").
      append(expression).append(")").toString();
  }

}
