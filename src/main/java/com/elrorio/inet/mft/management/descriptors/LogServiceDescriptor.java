/*
 * A marker subtype of ServiceDescriptor that declares no members of its own.
 */
package com.elrorio.inet.mft.management.descriptors;

public interface LogServiceDescriptor extends ServiceDescriptor
{
}
