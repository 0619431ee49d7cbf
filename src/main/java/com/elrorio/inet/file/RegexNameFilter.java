package com.elrorio.inet.file;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * FileFilter2 implementation that selects files and folders by name matching a Perl-style regular
 * expression. Jakarta ORO is used for regular expression matching.
 *
 * @see org.apache.oro.text.regex.Pattern
 */
public class RegexNameFilter implements FileFilter2 {

  private final Pattern pattern;

  private final Perl5Matcher matcher;

  /**
   * @param expression Perl-style regular expression string
   */
  public RegexNameFilter(String expression) {
    try {

      pattern = new Perl5Compiler().compile(expression);
      matcher = new Perl5Matcher();

    } catch (Exception e) {

      throw new RuntimeException(e.getMessage());

    }
  }

  /**
   * @return false if name does not match pattern
   */
  public boolean accept(FileNode file) {
    return this.accept(file.getName4());
  }

  /**
   * @return false if name does not match pattern
   */
  public synchronized boolean accept(String name) {

    return matcher.matches(name, pattern);

  }
}
