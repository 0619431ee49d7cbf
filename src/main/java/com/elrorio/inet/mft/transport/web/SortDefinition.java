package com.elrorio.inet.mft.transport.web;

/**
 * Read-only view of a sort request: the property name, case sensitivity and direction.
 */
public interface SortDefinition {

  String getProperty();

  boolean isIgnoreCase();

  boolean isAscending();
}
