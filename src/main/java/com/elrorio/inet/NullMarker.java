package com.elrorio.inet;

/**
 * Empty marker implementation of {@link Command}.
 */
public final class NullMarker implements Command
{
}
