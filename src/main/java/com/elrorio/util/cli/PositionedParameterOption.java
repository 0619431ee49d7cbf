/*
 * Option that takes whatever argument stands at its position, because any value matches; its name
 * is used only for display. The two-argument constructor makes it required.
 */
package com.elrorio.util.cli;

/**
 * A parameter option found by position
 */
public class PositionedParameterOption extends AbstractOption {
    public PositionedParameterOption(String name, int position) {
        super(name, true, position);
    }

    public PositionedParameterOption(String name, boolean required, int position) {
        super(name, required, position);
    }

    /**
     * Accepting every value means the position alone decides which argument is taken. At
     * ANY_POSITION that is the first unparsed argument.
     */
    protected boolean found(String value) {
        return true;
    }

    /**
     * A required option prints as <name>. An optional one prints its bare name, which toString
     * then wraps in braces.
     */
    protected String getOptionString() {
        return required
               ? (new StringBuffer()).append("<").append(name)
                 .append(">").toString()
               : super.getOptionString();
    }
}
