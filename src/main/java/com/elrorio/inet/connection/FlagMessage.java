/*
 * Message carrying a single boolean, fixed at construction and read back through getFlag.
 */
package com.elrorio.inet.connection;

public final class FlagMessage implements Message {

    private boolean flag;

    public FlagMessage(boolean flag) {
        super();
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
