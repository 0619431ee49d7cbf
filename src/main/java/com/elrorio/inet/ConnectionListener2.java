/*
 * Declares one callback that takes a session context and returns a boolean.
 */
package com.elrorio.inet;

public interface ConnectionListener2 {

  boolean initialize(SessionContext sessioncontext);
}
