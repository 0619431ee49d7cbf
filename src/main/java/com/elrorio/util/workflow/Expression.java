/*
 * Computes a value from a context; all expression nodes implement this.
 */
package com.elrorio.util.workflow;

public interface Expression {

  public Object compute(Context context);

}
