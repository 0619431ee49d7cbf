/*
 * Converts FileFacts to and from one line of key=value facts followed by a space and the pathname.
 * format3 appends the known facts in a fixed order, then the generic facts from the map, then the
 * space and the pathname. parse4 splits at the first space, tokenizes the facts part, and routes
 * each token by case-insensitive key to a setter; unknown keys are kept as generic facts. Dates
 * switch between a whole-second and a fractional pattern. Types are one of four predefined Tags or
 * category=name. Permissions map to one letter per flag.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public final class FactsCodec {
    /**
     * Each key is built once at class initialisation; parse4 matches them with equalsIgnoreCase,
     * so keys in any case are recognised.
     */
    private static final String sizeKey = decodeString(toChars(""));
    private static final String modifyKey = decodeString(toChars(""));
    private static final String createKey = decodeString(toChars(""));
    private static final String typeKey = decodeString(toChars(""));
    private static final String nameKey = decodeString(toChars(""));
    private static final String permKey = decodeString(toChars(""));
    private static final String uniqueKey = decodeString(toChars(""));
    private static final String langKey = decodeString(toChars(""));
    private static final String extraKey = decodeString(toChars(""));
    /**
     * One letter per permission flag. The order of checks in formatPerm fixes output as a, c, d,
     * e, f, l, m, p, r, w.
     */
    private static final char permAppendChar = 'a';
    private static final char permCreateChar = 'c';
    private static final char permDeleteChar = 'd';
    private static final char permEnterChar = 'e';
    private static final char permFlagChar = 'f';
    private static final char permListChar = 'l';
    private static final char permMkdirChar = 'm';
    private static final char permPathChar = 'p';
    private static final char permReadChar = 'r';
    private static final char permWriteChar = 'w';

    private static final char SPACE_CHAR = ' ';
    private static final char EQUALS_CHAR = '=';
    private static final String EMPTY = "";

    /**
     * formatDate picks between these two patterns by whether the time has a millisecond part;
     * parseDate tries the precise one first.
     */
    private static final String wholeSecondFormat = decodeString(toChars(""));
    private static final String preciseDateFormat = decodeString(toChars(""));
    /**
     * Index 0 is the message for a malformed fact, type or date, and index 1 for a line with no
     * space before the pathname.
     */
    private static final String[] errorMessages = new String[]{decodeString(toChars("")),
            decodeString(toChars(""))};

    public String format3(FileFacts facts) {
        Assert.notNull(facts);

        StringBuffer buffer = new StringBuffer();

        if (facts.getSize() != null) {
            appendFact(sizeKey, facts.getSize().toString(), buffer);
            }

        if (facts.getModified() != null) {
            appendFact(modifyKey, this.formatDate(facts.getModified()), buffer);
            }

        if (facts.getCreated() != null) {
            appendFact(createKey, this.formatDate(facts.getCreated()), buffer);
            }

        if (facts.getType() != null) {
            Tag type = facts.getType();

            // A non-empty category is written as a prefix joined by '='. For example, category "x"
            // and name "y" give "x=y", while an empty category gives just "y".
            String cat = (type.getCategory().length() > 0 ?
                new StringBuffer().append(type.getCategory()).append(EQUALS_CHAR).toString() :
                EMPTY);

            appendFact(typeKey, new StringBuffer().append(cat).append(type.getName()).toString(), buffer);
            }

        if (facts.getName() != null) {
            appendFact(nameKey, facts.getName(), buffer);
            }

        if (facts.getPerm() != null) {
            OptionFlags2 perm = facts.getPerm();
            appendFact(permKey, this.formatPerm(perm), buffer);
            }

        if (facts.getUnique() != null) {
            appendFact(uniqueKey, facts.getUnique(), buffer);
            }

        if (facts.getLang() != null) {
            appendFact(langKey, facts.getLang(), buffer);
            }

        if (facts.getExtra() != null) {
            appendFact(extraKey, facts.getExtra(), buffer);
            }

        // Generic facts follow the known ones, in the iteration order of the map's keySet.
        this.appendFacts(facts.getFacts(), buffer);
        // The pathname goes after the facts and a space, so it may itself contain spaces; parse4
        // splits only at the first one.
        buffer.append(SPACE_CHAR);
        buffer.append(facts.getPathname());

        return buffer.toString();
    }

    private void appendFact(String key, String value, StringBuffer buffer) {
        // Appends key, '=', value, then a separator literal; parse4 splits on its own separator
        // literal, so the two must agree for a formatted line to parse back.
        buffer.append(key).append(EQUALS_CHAR).append(value).append("");
    }

    private void appendFacts(Map facts, StringBuffer buffer) {
        // Keys and values are cast to String, so other types in the map raise ClassCastException;
        // entries with null values are skipped.
        for (Iterator it = facts.keySet().iterator(); it.hasNext();) {
            String key = (String)it.next();
            String value = (String)facts.get(key);

            if (value != null) {
                this.appendFact(key, value, buffer);
            }
        }
    }

    public FileFacts parse4(String str) {
        Assert.isValidString(str);

        // indexOf gives -1 when there is no space, and the assertion compares that against 0 using
        // errorMessages[1].
        int spaceIndex = str.indexOf(SPACE_CHAR);
        Assert.greaterOrEqual((long)spaceIndex, 0L, errorMessages[1]);

        // For input "a=1 dir/my file", the facts part is "a=1" and the pathname is "dir/my file".
        String factsStr = str.substring(0, spaceIndex);
        String pathname = str.substring(spaceIndex + 1);
        FileFacts facts = new FileFacts(pathname);

        String[] factsTokenized = StringTools.split(factsStr, "", false);
        for (int i = 0; i < factsTokenized.length; i++) {
            String factStr = factsTokenized[i];
            int equalsIndex = factStr.indexOf(EQUALS_CHAR);

            // The first '=' must sit past position 0, so a token with no '=' or an empty key is
            // rejected. Only the first '=' splits, so "k=a=b" gives key "k" and value "a=b".
            Assert.greater((long)equalsIndex, 0L, errorMessages[0]);

            String key = factStr.substring(0, equalsIndex);
            String value = factStr.substring(equalsIndex + 1);

            if (sizeKey.equalsIgnoreCase(key)) {
                // new Long throws NumberFormatException for a non-numeric size.
                facts.setSize(new Long(value));
            } else if (modifyKey.equalsIgnoreCase(key)) {
                facts.setModified(this.parseDate(value));
            } else if (createKey.equalsIgnoreCase(key)) {
                facts.setCreated(this.parseDate(value));
            } else if (typeKey.equalsIgnoreCase(key)) {
                facts.setType(this.parseType(value));
            } else if (nameKey.equalsIgnoreCase(key)) {
                facts.setName(value);
            } else if (permKey.equalsIgnoreCase(key)) {
                // Lower-casing first lets parsePerm match letters given in either case.
                facts.setPerm(this.parsePerm(value.toLowerCase()));
            } else if (uniqueKey.equalsIgnoreCase(key)) {
                facts.setUnique(value);
            } else if (langKey.equalsIgnoreCase(key)) {
                facts.setLang(value);
            } else if (extraKey.equalsIgnoreCase(key)) {
                facts.setExtra(value);
            } else {
                // Unrecognised keys are stored as given, keeping their original case.
                facts.setFact(key, value);
            }
        }

        return facts;
    }

    private String formatDate(Date date) {
        // A time with leftover milliseconds uses the precise pattern. For example, 1500 ms gives
        // 1500 % 1000 = 500, so precise; 2000 ms gives 0, so whole-second.
        boolean preciseDate = date.getTime() % 1000L != 0L;
        // A new SimpleDateFormat is built on each call, and since no zone is set it formats in the
        // default time zone.
        SimpleDateFormat dateFormat = (preciseDate ? new SimpleDateFormat(preciseDateFormat) : new SimpleDateFormat(wholeSecondFormat));

        return dateFormat.format(date);
    }

    private Date parseDate(String dateStr) {
        try {
            // If the precise pattern fails, the whole-second one is tried. If both fail, an
            // IllegalArgumentException with errorMessages[0] is thrown.
            return new SimpleDateFormat(preciseDateFormat).parse(dateStr);
        } catch (ParseException parseException) {
            try {
                return new SimpleDateFormat(wholeSecondFormat).parse(dateStr);
            } catch (ParseException parseException1) {
                throw new IllegalArgumentException(errorMessages[0]);
            }
        }
    }

    private Tag parseType(String typeStr) {
        // The four predefined tags are matched by name, ignoring case, and the shared instances
        // are returned.
        if (Tag.ALPHA.getName().equalsIgnoreCase(typeStr)) {
            return Tag.ALPHA;
        }

        if (Tag.BETA.getName().equalsIgnoreCase(typeStr)) {
            return Tag.BETA;
        }

        if (Tag.GAMMA.getName().equalsIgnoreCase(typeStr)) {
            return Tag.GAMMA;
        }

        if (Tag.DELTA.getName().equalsIgnoreCase(typeStr)) {
            return Tag.DELTA;
        }

        // Any other value must be category=name with a non-empty category, e.g. "x=y" gives new
        // Tag("x", "y"); "=y" or a value without '=' is rejected.
        int equalsIndex = typeStr.indexOf(EQUALS_CHAR);
        Assert.greater((long)equalsIndex, 0L, errorMessages[0]);

        String category = typeStr.substring(0, equalsIndex);
        String name = typeStr.substring(equalsIndex + 1);

        return new Tag(category, name);
    }

    private String formatPerm(OptionFlags2 perm) {
        // When no flag is set the result is an empty string.
        StringBuffer permStr = new StringBuffer();
        if (perm.isFlagA()) {
            permStr.append(permAppendChar);
        }
        if (perm.isFlagB()) {
            permStr.append(permCreateChar);
        }
        if (perm.isFlagC()) {
            permStr.append(permDeleteChar);
        }
        if (perm.isFlagD()) {
            permStr.append(permEnterChar);
        }
        if (perm.isFlagE()) {
            permStr.append(permFlagChar);
        }
        if (perm.isFlagF()) {
            permStr.append(permListChar);
        }
        if (perm.isFlagG()) {
            permStr.append(permMkdirChar);
        }
        if (perm.isFlagH()) {
            permStr.append(permPathChar);
        }
        if (perm.isFlagI()) {
            permStr.append(permReadChar);
        }
        if (perm.isFlagJ()) {
            permStr.append(permWriteChar);
        }
        return permStr.toString();
    }

    private OptionFlags2 parsePerm(String permStr) {
        OptionFlags2 f = new OptionFlags2();
        int length = permStr.length();
        for (int i = 0; i < length; i++) {
            char c = permStr.charAt(i);
            if (permAppendChar == c) {
                f.setFlagA(true);
                continue;
            }
            if (permCreateChar == c) {
                f.setFlagB(true);
                continue;
            }
            if (permDeleteChar == c) {
                f.setFlagC(true);
                continue;
            }
            if (permEnterChar == c) {
                f.setFlagD(true);
                continue;
            }
            if (permFlagChar == c) {
                f.setFlagE(true);
                continue;
            }
            if (permListChar == c) {
                f.setFlagF(true);
                continue;
            }
            if (permMkdirChar == c) {
                f.setFlagG(true);
                continue;
            }
            if (permPathChar == c) {
                f.setFlagH(true);
                continue;
            }
            if (permReadChar == c) {
                f.setFlagI(true);
                continue;
            }
            if (permWriteChar == c) {
                f.setFlagJ(true);
            }
        }
        return f;
    }

    /**
     * Only a one-character input is changed, XORed with 99; other lengths pass through to
     * decodeString unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int value = 99;
            chars[0] = (char)(chars[0] ^ value);
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys picked by index mod 5 and interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int hash;
            switch(i % 5) {
                case 0:
                    hash = 104;
                    break;
                case 1:
                    hash = 21;
                    break;
                case 2:
                    hash = 19;
                    break;
                case 3:
                    hash = 77;
                    break;
                default:
                    hash = 99;
            }
            chars[i] = (char)(chars[i] ^ hash);
        }
        return new String(chars).intern();
    }
}
