/*
 * A function that combines two already computed operand values into one result.
 */
package com.elrorio.util.workflow;

public interface BinaryOperator {

  public Object apply(Object leftValue, Object rightValue);

}
