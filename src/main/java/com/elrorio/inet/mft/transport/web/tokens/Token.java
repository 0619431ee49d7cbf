package com.elrorio.inet.mft.transport.web.tokens;

/**
 * Marker interface for the token classes of the web transport.
 */
public interface Token {
}
