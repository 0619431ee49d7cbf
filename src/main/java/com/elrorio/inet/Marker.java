/*
 * Declares an empty interface with no members, for types to implement.
 */
package com.elrorio.inet;

public interface Marker {

}
