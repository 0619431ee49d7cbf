/*
 * A statement whose execute does nothing, for places that need a statement but no action.
 */
package com.elrorio.util.workflow;

public final class NullStatement implements Statement {

  public void execute(Context context) {
  }

}
