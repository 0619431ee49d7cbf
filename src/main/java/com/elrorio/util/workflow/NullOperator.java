/*
 * An operator that returns null for any operands. It implements both operator interfaces, so one
 * class fills the operator slot of UnaryExpression and BinaryExpression in their no-arg
 * constructors.
 */
package com.elrorio.util.workflow;

public final class NullOperator implements UnaryOperator, BinaryOperator {

  /**
   * The operand is ignored.
   */
  public Object apply(Object operand) {
    return null;
  }

  /**
   * Both values are ignored, so a BinaryExpression using this operator computes null after
   * evaluating both sides.
   */
  public Object apply(Object leftValue, Object rightValue) {
    return null;
  }

  public String toString() {
    return decodedText;
  }
  private static final String decodedText = unmask(toMaskedChars(""));
  private static char[] toMaskedChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x1F;
    return chars;
  }
  private static String unmask(char[] chars) {
    int length = chars.length;
    for (int i = 0; (length = chars.length) > i; i++)
      chars[i] ^= ((i % 5) == 0 ? 'T' : ((i % 5) == 1 ? '\u0016' : ((i % 5) == 2 ? 'C' : ((i % 5) == 3 ? '\001' : '\u001F'))));
    return new String(chars).intern();
  }

}
