/*
 * A Command implementation with no state and only a no-argument constructor.
 */
package com.elrorio.inet;

public final class NullService implements Command {

    public NullService() {}
}
