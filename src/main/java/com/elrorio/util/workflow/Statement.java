/*
 * An action run against a context for its effects; unlike Expression it returns nothing, and it is
 * Serializable.
 */
package com.elrorio.util.workflow;

import java.io.Serializable;

public interface Statement extends Serializable {

  public void execute(Context context);

}
