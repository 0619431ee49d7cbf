/*
 * Option that accepts any one of several names; its primary name is the first one, and any name in
 * the list matches. It prints as the names joined by "|", and equality also compares the name list
 * in order.
 */
package com.elrorio.util.cli;

import java.util.Arrays;
import java.util.List;

/**
 * An option that merges together several unbraced options.
 */
public class MutuallyExclusiveOption extends AbstractOption {
    protected static final String OR_SIGN = "|";
    private List names;

    /**
     * names[0] requires at least one element, so an empty array throws
     * ArrayIndexOutOfBoundsException before the superclass checks run.
     */
    public MutuallyExclusiveOption(String names[], boolean required, int position) {
        super(names[0], required, position);
        this.names = Arrays.asList(names);
    }

    public String[] getNames() {
        return (String[]) names.toArray(new String[names.size()]);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        MutuallyExclusiveOption that = (MutuallyExclusiveOption) o;

        if (!names.equals(that.names)) {
            return false;
        }

        return true;
    }

    /**
     * Both parts are equal for equal options, so equal options keep equal hashes.
     */
    public int hashCode() {
        return 31 * super.hashCode() + names.hashCode();
    }

    /**
     * The inherited optionFound returns the matched text, so the caller's value shows which
     * alternative was given.
     */
    protected boolean found(String value) {
        return names.contains(value);
    }

    /**
     * For {"-a", "-b"} the result is "-a|-b". toString adds braces when the option is optional.
     */
    protected String getOptionString() {
        StringBuffer optionString = new StringBuffer();
        for (int i = 0, size = names.size(); i < size;) {
            if (i > 0) {
                optionString.append(OR_SIGN);
            }
            optionString.append(names.get(i));
            if (!(checkFlag != 0)) {
                i++;
            } else {
                break;
            }
        }
        return optionString.toString();
    }
}
