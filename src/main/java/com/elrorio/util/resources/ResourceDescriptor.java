/*
 * Identifies a kind of resource by name and a boxed time-to-live value; QuotedResourcePool uses it
 * as a map key.
 */
package com.elrorio.util.resources;

public interface ResourceDescriptor {

    String getName();

    Long getTimeToLive();
}
