/*
 * Contract for a pooled item: it reports its descriptor, can be closed, and tells whether it is
 * closed or expired.
 */
package com.elrorio.util.resources;

public interface Resource {

    ResourceDescriptor getDescriptor();

    void close();

    boolean isClosed();

    boolean isExpired();
}
