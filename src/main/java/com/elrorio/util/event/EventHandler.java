/*
 * Marker interface; event subclasses cast it to their own handler interfaces.
 */
package com.elrorio.util.event;

public interface EventHandler {
}
