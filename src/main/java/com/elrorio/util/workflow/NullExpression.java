/*
 * An expression that computes null whatever the context. AssignmentExpression, BinaryExpression
 * and UnaryExpression use it as the default operand in their no-arg constructors.
 */
package com.elrorio.util.workflow;

public final class NullExpression implements Expression {

  /**
   * The context is never read, so a null context is accepted here.
   */
  public Object compute(Context context) {
    return null;
  }

  public String toString() {
    return decodedText;
  }
  private static final String decodedText = unmask(toMaskedChars(""));
  private static char[] toMaskedChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x37;
    return chars;
  }
  private static String unmask(char[] chars) {
    int length = chars.length;
    for (int i = 0; (length = chars.length) > i; i++)
      chars[i] ^= ((i % 5) == 0 ? '!' : ((i % 5) == 1 ? 's' : ((i % 5) == 2 ? 't' : ((i % 5) == 3 ? '{' : '7'))));
    return new String(chars).intern();
  }

}
