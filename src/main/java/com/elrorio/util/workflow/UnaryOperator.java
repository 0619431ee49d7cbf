/*
 * A Serializable function applied to one already computed operand value.
 */
package com.elrorio.util.workflow;

import java.io.Serializable;

public interface UnaryOperator extends Serializable {

  public Object apply(Object operand);

}
