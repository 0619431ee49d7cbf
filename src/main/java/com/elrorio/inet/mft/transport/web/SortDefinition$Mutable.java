/*
 * Settable SortDefinition holding a property name, a case-sensitivity flag and a direction.
 * PropertyComparator's three-argument constructor builds one of these from its arguments.
 */
package com.elrorio.inet.mft.transport.web;

import com.elrorio.util.event.Event;

public class SortDefinition$Mutable implements SortDefinition {
  private String property;
  private boolean ignoreCase;
  private boolean ascending;
  public static boolean toggle = false;

  public SortDefinition$Mutable(String property, boolean ignoreCase, boolean ascending) {
    boolean b = toggle;
    this.setProperty(property);
    this.setIgnoreCase(ignoreCase);
    this.setAscending(ascending);
    if (Event.handledCount != 0) {
      toggle = !b;
    }

  }

  public String getProperty() {
    return this.property;
  }

  public void setProperty(String property) {
    // A null property is stored as an empty string, so getProperty never returns null.
    this.property = property != null?property:"";
  }

  public boolean isIgnoreCase() {
    return this.ignoreCase;
  }

  public void setIgnoreCase(boolean ignoreCase) {
    this.ignoreCase = ignoreCase;
  }

  public void setAscending(boolean ascending) {
    this.ascending = ascending;
  }

  public boolean isAscending() {
    return this.ascending;
  }
}
