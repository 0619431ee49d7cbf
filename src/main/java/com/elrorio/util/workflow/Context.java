package com.elrorio.util.workflow;

import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Map;

/**
 * The variables that expressions and statements are computed with, by name.
 */
public final class Context {

  private final Map variables = new HashMap();

  public void addVariable(Variable variable) {
    Assert.notNull(variable);
    variables.put(variable.getName(), variable);
  }

  /**
   * @return the variable with the given name, or <code>null</code>.
   */
  public Variable getVariable(String name) {
    return (Variable) variables.get(name);
  }

}
