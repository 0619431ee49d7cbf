package com.elrorio.inet.event;

import com.elrorio.inet.MailMessage;

import java.io.Serializable;

/**
 * The Class BannerMatcher checks a banner string
 * against a fixed set of keywords.
 */
public class BannerMatcher implements Serializable {

  private MailMessage owner;
  private String lowered = null;
  private int code;

  private static final String[] keywords = {
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars(""))
  };

  /**
   * Create a BannerMatcher object.
   *
   * @param owner Intended owner of this BannerMatcher.
   * @param code User defined code associated with this matcher.
   * @param keyword	The banner text to match against.
   */
  public BannerMatcher(MailMessage owner, int code, String keyword) {
    this.owner = owner;
    this.code = code;

    if (keyword != null)
      lowered = keyword.toLowerCase();
  }

  /**
   * Determine if the banner string contains the given keyword.
   * @return	true if matched, false otherwise.
   */
  public boolean hasKeyword0() {

    return containsKeyword(keywords[0]);
  }

  /**
   * Determine if the banner string contains the given keyword.
   * @return	true if matched, false otherwise.
   */
  public boolean hasKeyword2() {

    return containsKeyword(keywords[2]);
  }

  /**
   * Determine if the banner string contains the given keyword.
   * @return	true if matched, false otherwise.
   */
  public boolean hasKeyword3() {

    return containsKeyword(keywords[3]);
  }

  /**
   * Determine if the banner string contains the given keyword.
   * @return	true if matched, false otherwise.
   */
  public boolean hasKeyword4() {

    return containsKeyword(keywords[4]);
  }

  /**
   * Determine if the banner string contains the given keyword.
   * @return	true if matched, false otherwise.
   */
  public boolean hasKeyword1() {

    return containsKeyword(keywords[1]);
  }

  /**
   * Return assigned owner.
   * @return	Intended owner of this BannerMatcher.
   */
  public MailMessage getOwner() {

    return owner;
  }

  /**
   * Returns user defined code associated with this matcher.
   */
  public int getCode() {

    return code;
  }

  /**
   * Check if banner contains the keyword.
   *
   * @param keyword	The keyword.
   *
   * @return	True if keyword contained in the internal buffer.
   */
  private boolean containsKeyword(String keyword) {

    if (lowered == null)
      return false;

    return (lowered.indexOf(keyword) != -1);
  }

  /**
   * XOR the first char with the mask when the string is shorter than two chars.
   *
   * @param str The masked string
   * @return The chars of the string
   */
  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x22;
    return chars;
  }

  /**
   * XOR each char with the mask to decrypt it.
   *
   * @param chars The masked chars
   * @return The decrypted string
   */
  private static String decryptString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 54;
          break;
        case 1:
          mask = 47;
          break;
        case 2:
          mask = 42;
          break;
        case 3:
          mask = 76;
          break;
        default:
          mask = 34;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }
}
