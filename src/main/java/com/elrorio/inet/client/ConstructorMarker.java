package com.elrorio.inet.client;

/**
 * Marker type for the package-visible constructors of the session factories.
 */
class ConstructorMarker {

  ConstructorMarker() {
  }
}
