/*
 * Exception whose only payload is an int index, set once in the constructor and read back by
 * whoever catches it through getIndex.
 */
package com.elrorio.inet.mft.management.client.gui;

public class IndexHolder extends GuiException {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final int index;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public IndexHolder(int index) {
        this.index = index;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public int getIndex() {
        return index;
    }
}
