/*
 * Holds a version as major, minor, a tag and an optional qualifier, built either from parts or by
 * parsing a string with a regular expression. toString puts a product name first and joins the
 * parts with dashes, a dot and a space. The product name and the pattern are both decoded once in
 * the static initializer.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VersionInfo {
    private final int major;
    private final int minor;
    private final String tag;
    private final String qualifier;

    private static final String product;
    private static final char dash = '-';
    private static final char dot = '.';
    private static final char space = ' ';
    private static final String pattern;

    private static final String[] strings;

    static {
        product = xorDecode(toXorChars(""));
        pattern = xorDecode(toXorChars(""));
        strings = new String[]{
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        };
    }

    public VersionInfo(int major, int minor, String tag, String qualifier) {
        // Major must be above zero while minor may be zero; both checks use the same message.
        Assert.greater(major, 0L, strings[0]);
        this.major = major;
        Assert.greaterOrEqual(minor, 0L, strings[0]);
        this.minor = minor;
        Assert.notNull(tag);
        this.tag = tag;
        this.qualifier = qualifier;
    }

    public VersionInfo(String s) {
        // The whole input must match, not just a prefix; groups 1 and 2 are parsed as ints and
        // groups 3 and 4 become the tag and the qualifier.
        Matcher m = Pattern.compile(pattern).matcher(s);
        Assert.isTrue(m.matches(), strings[1]);
        this.major = Integer.parseInt(m.group(1));
        this.minor = Integer.parseInt(m.group(2));
        this.tag = m.group(3);
        // If group 4 took no part in the match, group returns null and the qualifier stays absent.
        this.qualifier = m.group(4);
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getTag() {
        return tag;
    }

    public String getQualifier() {
        return qualifier;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(product);
        sb.append(dash).append(major);
        sb.append(dot).append(minor);
        sb.append(dash).append(tag);
        // Example: major 2, minor 5, tag beta and qualifier build7 give the product name followed
        // by -2.5-beta build7; with a null qualifier the space and qualifier are left off.
        if (qualifier != null) {
            sb.append(space).append(qualifier);
        }
        return sb.toString();
    }

    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= (char) 0x08;
        }
        return cs;
    }

    // Decodes an XOR-obfuscated string with a five-position key.
    private static String xorDecode(char[] s) {
        for (int i = 0, j = s.length; i < j; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 8;
                    break;
            }
            s[i] ^= (char) key;
        }
        return new String(s).intern();
    }
}
