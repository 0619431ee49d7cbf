/*
 * Option whose name is followed by a value argument. When the name matches, the next argument is
 * consumed and returned as the option's value. The parameter string only labels that value in the
 * usage text.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;

public class PairOption extends AbstractOption {
    /**
     * The label shown in the usage text; the three-argument constructor sets it to "".
     */
    private String parameter;
	public static int usageCount;
    private static final String message = unscramble(toScrambledChars(""));

    public PairOption(String name, boolean required, int position) {
        this(name, "", required, position);
    }

    public PairOption(String name, String parameter, boolean required, int position) {
        super(name, required, position);
        Assert.notNull(parameter);
        this.parameter = parameter;
    }

    public String getParameter() {
        return parameter;
    }

    /**
     * A name "-o" with parameter "file" gives "-o " followed by the parameter braces around
     * "file".
     */
    protected String getOptionString() {
        return (new StringBuffer()).append(name).append(" ").append(OPEN_PARAMETER_BRACE)
            .append(parameter).append(CLOSE_PARAMETER_BRACE).toString();
    }

    /**
     * The name argument is marked parsed first, then the iterator's next element is taken as the
     * value. If that element was already consumed, the Assert rejects it; otherwise it is marked
     * parsed too. For -o out.txt, this returns "out.txt", not "-o".
     */
    protected String optionFound(Argument argument, ListIterator iterator) {
        super.optionFound(argument, iterator);
        Argument parameter = (Argument) iterator.next();
        Assert.isFalse(parameter.isParsed(), message);
        parameter.setParsed(true);
        return parameter.getValue();
    }

    private static char[] toScrambledChars(String target) {
        char[] scrambled = target.toCharArray();
        if (scrambled.length == 1)
            scrambled[0] ^= 0x1a;
        return scrambled;
    }

    private static String unscramble(char[] scrambled) {
        for (int i = 0, len = scrambled.length; i < len; i++) {
            char cryptKey = 0;
            switch (i % 5) {
                case 0:
                    cryptKey = 0x21;
                    break;
                case 1:
                    cryptKey = 0x19;
                    break;
                case 2:
                    cryptKey = 0x30;
                    break;
                case 3:
                    cryptKey = 14;
                    break;
                default:
                    cryptKey = 26;
                    break;
            }
            scrambled[i] ^= cryptKey;
        }

        return (new String(scrambled)).intern();
    }
}
