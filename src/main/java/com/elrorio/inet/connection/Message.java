/*
 * Marker interface with no methods; codecs take it as input and cast it to the concrete message
 * class they handle.
 */
package com.elrorio.inet.connection;

public interface Message {
}
