/*
 * Rewrites strings by replacing each placeholder found by a compiled pattern with text from the
 * result set's current row, using the pattern's first capture group as the column name. The caller
 * must position the result set on a row before the filter is applied. The filter owns the result
 * set and closes it on dispose, and an optional next filter is passed to the superclass.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.StringFilter;

import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filters strings, replacing each placeholder found by the placeholder pattern
 * with the string value of the named column in the row the given result set
 * currently points to.
 */

public class ResultSetFilter extends StringFilter {

    // constants ---------------------------------------------------------------

    private static final String placeholderRegex;

    private static final String keyRegex;

    private static final String template;

    // fields ------------------------------------------------------------------

    private final ResultSet resultSet;

    /**
     * Compiled once per instance and reused on every apply.
     */
    private final Pattern placeholderPattern;

    // constructors ------------------------------------------------------------

    /**
     * Constructs a new ResultSetFilter with the given result set and a null
     * nextFilter.
     */
    public ResultSetFilter(ResultSet resultSet) {
        this(resultSet, null);
    }

    /**
     * Constructs a new ResultSetFilter over the given result set.
     */
    public ResultSetFilter(ResultSet resultSet, StringFilter nextFilter) {
        super(nextFilter);
        Assert.notNull(resultSet);
        this.resultSet = resultSet;
        // The result set is rejected if null, before the pattern is compiled.
        this.placeholderPattern = Pattern.compile(placeholderRegex);
    }

    // StringFilter implementation ---------------------------------------------

    /**
     * Applies the filter.
     */
    protected String doApply(String s) throws ProcessException {
        try {
            // The matcher keeps scanning the original input even after s is reassigned, so each
            // placeholder in the original text is visited once.
            for (Matcher matcher = placeholderPattern.matcher(s);
                 matcher.find(); ) {
                String key = matcher.group(1);
                String value = lookupValue(key);
                // replaceAll replaces every occurrence of the placeholder at once, so a repeated
                // placeholder finds nothing left to replace on later visits.
                s = s.replaceAll(replacePlaceholder(key),
                        value);
            }

            return s;
        } catch (Exception e) {
            // Any failure, including a missing column or a null column value, is wrapped as a
            // ProcessException naming this filter.
            throw new ProcessException(this, e);
        }
    }

    /**
     * Relinquishes the ResultSet and all related resources.
     */
    protected void doDispose() {
        // Closes the result set handed in at construction, which the filter therefore owns.
        DBTools.close(resultSet);
    }

    // ResultSetFilter members -------------------------------------------------

    private String lookupValue(String key) throws Exception {
        // Reads the column by name and converts it with toString, then rewrites that text with one
        // further regex replacement before it is substituted.
        return resultSet.getObject(key).toString().replaceAll(strings[1], strings[0]);
    }

    private String replacePlaceholder(String key) {
        // Builds the placeholder regex for one key by putting the key into the template.
        return template.replaceAll(keyRegex, key);
    }

    // class initializer -------------------------------------------------------

    private static final String[] strings;

    /**
     * Only a one-character input is changed, by XOR with a fixed key; longer inputs pass through
     * unchanged.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (' ' ^ chars[0]);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5.
     */
    private static String xorString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; ++i) {
            char aChar = chars[i];
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (aChar ^ '{');
                    break;

                case 1:
                    chars[i] = (char) (aChar ^ 'U');
                    break;

                case 2:
                    chars[i] = (char) (aChar ^ 'O');
                    break;

                case 3:
                    chars[i] = (char) (aChar ^ 'Q');
                    break;

                default:
                    chars[i] = (char) (aChar ^ ' ');
                    break;
            }
        }

        return new String(chars).intern();
    }

    static {
        // Runs before any instance, so the constructor's Pattern.compile and lookupValue see
        // filled constants; strings has two slots.
        String[] values = new String[2];
        template = xorString(xorChars(""));
        placeholderRegex = xorString(xorChars(""));
        keyRegex = xorString(xorChars(""));
        values[0] = xorString(xorChars(""));
        values[1] = xorString(xorChars(""));
        strings = values;
    }
}
