/*
 * Implements the matching shared by every command line option in this package: each option has a
 * name, a required flag and a position. parse picks one of two strategies. A fixed position looks
 * only at the argument at that index, while ANY_POSITION scans all arguments from the start.
 * Subclasses change what counts as a match (found), what a match returns (optionFound) and how the
 * option prints (getOptionString). A match marks the argument parsed so later options pass over
 * it, and a miss gives null or, for a required option, an IllegalArgumentException.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;
import com.elrorio.util.event.Event;

/**
 * An abstract base option class that implements pure functionality of the option.
 */
public abstract class AbstractOption implements Option {
    protected static final String OPEN_BRACE = "";
    protected static final String CLOSE_BRACE = "";
    protected static final String OPEN_PARAMETER_BRACE = "";
    protected static final String CLOSE_PARAMETER_BRACE = "";

    protected String name;
    protected boolean required;
    protected int position;
    public static int checkFlag;
    private static final String[] messages;
    static {
        messages = new String[]{unscramble(toScrambledChars("")),
                                unscramble(toScrambledChars(""))};
    }

    /**
     * Both checks run before any field is set, so a failed check never leaves a partly built
     * option. The range is inclusive at both ends, so ANY_POSITION itself is accepted and means
     * the option may appear anywhere.
     */
    protected AbstractOption(String name, boolean required, int position) {
        Assert.isValidString(name);
        Assert.inRangeInclusive(position, 0L, (long) ANY_POSITION, messages[1]);
        this.name = name;
        this.required = required;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Any position other than ANY_POSITION selects positioned parsing. Both strategies move the
     * cursor of the iterator, which is shared with the other options.
     */
    public String parse(ListIterator iterator) {
        Assert.notNull(iterator);
        return position != ANY_POSITION
               ? parsePositionedOption(iterator)
               : parseFreeOption(iterator);
    }

    /**
     * Options are ordered by position alone, so two unequal options at the same position compare
     * as 0. Free options sort after all positioned ones because ANY_POSITION is Integer.MAX_VALUE:
     * comparing position 2 with 2147483647 gives -1.
     */
    public int compareTo(Option option) {
        int position = new Integer(getPosition()).compareTo(new Integer(option
            .getPosition()));
        return position;
    }

    /**
     * This bridges the raw Comparable contract, so an argument that is not an Option throws
     * ClassCastException.
     */
    public int compareTo(Object o) {
        return compareTo((Option)o);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The classes must match exactly, so a SingleOption never equals a PairOption even when
        // name, flag and position agree.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AbstractOption that = (AbstractOption) o;

        if (position != that.position) {
            return false;
        }
        if (required != that.required) {
            return false;
        }
        if (!name.equals(that.name)) {
            return false;
        }

        return true;
    }

    /**
     * The hash mixes the same three fields that equals compares, using a multiplier of 29. Equal
     * options therefore hash alike, which CommandLine's HashMap keys depend on.
     */
    public int hashCode() {
        int hashCode;
        hashCode = name.hashCode();
        hashCode = 29 * hashCode + (required ? 1 : 0);
        hashCode = 29 * hashCode + position;
        if (checkFlag != 0) {
            Event.checkFlag++;
        }
        return hashCode;
    }

    /**
     * Optional options are wrapped in OPEN_BRACE and CLOSE_BRACE, while required ones print bare.
     */
    public String toString() {
        if (required)
            return getOptionString();
        else
            return new StringBuffer().append(OPEN_BRACE).append(getOptionString())
                .append(CLOSE_BRACE).toString();
    }

    /**
     * The iterator is reset first so the scan always starts at the first argument whatever earlier
     * options did. The first unparsed argument that matches is taken, and an argument already
     * consumed by another option is passed over.
     */
    protected String parseFreeOption(ListIterator iterator) {
        for (iterator.reset(); iterator.hasNext();) {
            Argument argument = (Argument) iterator.next();
            if (found(argument.getValue()) && !argument.isParsed())
                return optionFound(argument, iterator);
            if (checkFlag != 0)
                break;
        }

        return optionMissed();
    }

    /**
     * Only the argument at this fixed index is tested. Any exception thrown while moving there or
     * reading it is treated as a miss, so a command line too short to reach the index yields null
     * or, for a required option, the required-option exception.
     */
    protected String parsePositionedOption(ListIterator iterator) {
        try {
            iterator.setPosition(position);
            Argument argument = (Argument) iterator.value();
            if (found(argument.getValue()) && !argument.isParsed())
                return optionFound(argument, iterator);

            return optionMissed();
        }
        catch (Exception e) {
            return optionMissed();
        }
    }

    /**
     * The default match is exact, case-sensitive equality with the name; subclasses widen it.
     */
    protected boolean found(String value) {
        return name.equals(value);
    }

    /**
     * The argument is marked consumed before returning. The result is the argument's own text, so
     * a flag such as -v yields "-v", a non-null value that CommandLine reports as set.
     */
    protected String optionFound(Argument argument, ListIterator iterator) {
        argument.setParsed(true);
        return argument.getValue();
    }

    /**
     * Null is the "not given" marker that CommandLine.isSet tests.
     */
    protected String optionMissed() {
        if (required)
            throw new IllegalArgumentException(messages[0]);
        else
            return null;
    }

    protected String getOptionString() {
        return getName();
    }
    /**
     * A one-character input is XORed with a fixed key. Any other length is returned unchanged.
     */
    private static char[] toScrambledChars(String target) {
        char[] scrambled = target.toCharArray();
        if (scrambled.length == 1)
            scrambled[0] ^= 0x46;
        return scrambled;
    }
    /**
     * Each character is XORed in place with one of five keys chosen by its index modulo 5, so the
     * keys repeat every five characters. The result is interned so equal messages share one
     * instance.
     */
    private static String unscramble(char[] scrambled) {
        for (int i = 0, len = scrambled.length; i < len; i++)  {
            char cryptKey = 0;
            switch (i % 5) {
                case 0:
                    cryptKey = 0x78;
                    break;
                case 1:
                    cryptKey = 0x3b;
                    break;
                case 2:
                    cryptKey = 0x1f;
                    break;
                case 3:
                    cryptKey = 0x73;
                    break;
                default:
                    cryptKey = 0x46;
                    break;
            }
            scrambled[i] ^= cryptKey;
        }

        return (new String(scrambled)).intern();
    }
}
