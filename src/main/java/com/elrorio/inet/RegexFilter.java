package com.elrorio.inet;

import com.elrorio.util.Assert;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Class represents regular expression filter. This class allows to perform
 * match operation and access related data.
 */
final class RegexFilter {
    /**
     * Pattern.
     */
    private final Pattern pattern;

    /**
     * Pattern matcher. Not thread-safe.
     */
    private final PatternMatcher matcher;

    /**
     * Pattern label.
     */
    private final String label;


    /**
     * Creates filter.
     *
     * @param regexp regexp.
     * @param label  label to associate with pattern
     * @throws IllegalArgumentException if pattern can not be compiled.
     */
    public RegexFilter(final String regexp, String label) {
        try {
            pattern = (new Perl5Compiler()).compile(regexp);
            matcher = new Perl5Matcher();

            Assert.notNull(label);
            this.label = label;
        } catch (MalformedPatternException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Returns pattern regexp.
     *
     * @return pattern regexp.
     */
    public String getPattern() {
        return pattern.getPattern();
    }

    public String getLabel() {
        return label;
    }

    /**
     * Matches operation.
     *
     * @param testString test string to match.
     * @return {@code true} if test string matches filter's pattern.
     */
    public boolean matches(final String testString) {
        return matcher.matches(testString, pattern);
    }

    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final RegexFilter that = (RegexFilter) o;
        return pattern.equals(that.pattern);
    }

    public int hashCode() {
        return pattern.hashCode();
    }
}
