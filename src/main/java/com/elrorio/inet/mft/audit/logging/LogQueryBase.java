/*
 * Holds the LogTable a query reads from, checked with Assert.notNull at construction and fixed
 * afterwards.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;

class LogQueryBase {

  protected final LogTable source;

  public LogQueryBase(LogTable source) {
    Assert.notNull(source);
    this.source = source;
  }

  public LogTable getSource() {
    return source;
  }
}
