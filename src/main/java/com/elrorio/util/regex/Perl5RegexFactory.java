/*
 * Builds Regex objects by compiling pattern strings with the Apache ORO Perl5Compiler, which this
 * factory reuses across calls. A malformed pattern is rethrown as CreationException, with the ORO
 * exception as its cause.
 */
package com.elrorio.util.regex;

import com.elrorio.util.event.Event;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class Perl5RegexFactory implements RegexFactory {

    private final Perl5Compiler compiler = new Perl5Compiler();

    public static int regexCount;

    public Regex create(String regex) throws CreationException {
        int flag = regexCount;
        RegexImpl impl;
        try {
            impl = new RegexImpl(compiler.compile(regex));

        } catch (MalformedPatternException e) {
            throw new CreationException(e);
        }
        if (flag != 0) {
            Event.counter++;
        }
        return impl;
    }

    static class RegexImpl implements Regex {

        private final Pattern pattern;

        private final Perl5Matcher matcher;

        /**
         * Each compiled regex gets its own Perl5Matcher, which matches reuses;
         * Perl5Matcher.matches succeeds only when the whole string fits the pattern, not just part
         * of it.
         */
        private RegexImpl(Pattern pattern) {
            this.pattern = pattern;
            this.matcher = new Perl5Matcher();
        }

        public boolean matches(String matcheable) {
            return matcher.matches(matcheable, pattern);
        }
    }

}
