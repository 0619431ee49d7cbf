/*
 * Marker type for property field kinds; it declares no members.
 */
package com.elrorio.util.reflection;

public interface FieldType {
}
