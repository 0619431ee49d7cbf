/*
 * An expression that looks up its named variable in the context each time it is computed and
 * returns that variable's current value. The name must be non-null.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.Assert;

public final class VariableExpression implements Expression {

  private String variableName;

  public VariableExpression(String variableName) {
    setVariableName(variableName);
  }

  public VariableExpression() {
    this("");
  }

  public String getVariableName() {
    return variableName;
  }

  public void setVariableName(String variableName) {
    Assert.notNull(variableName);
    this.variableName = variableName;
  }

  public Object compute(Context context) {
    // The lookup happens on every compute, so an assignment made earlier in the same context
    // changes what later calls return.
    return context.getVariable(variableName).getValue();
  }

  public String toString() {
    return variableName;
  }

}
