/*
 * Static helpers for slash-separated virtual paths, where the root is the empty string and other
 * paths look like "/a/b". resolve does the core work: it turns backslashes into slashes, starts
 * from the base segments unless the child is absolute, and normalizes segment by segment.
 * getParent and getName are built on resolve, and toPath rebuilds a path string from a segment
 * list.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.StringTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PathUtil {

  public static final String CURRENT_DIR = ".";

  /**
   * Built at class init through the helpers at the end of this class; normalize treats each
   * segment equal to it as a step up one level.
   */
  public static final String PARENT_DIR = unmask(toMaskedChars(""));

  public static final String SEPARATOR = "/";

  public static final char SEPARATOR_CHAR = '/';

  private static final char BACKSLASH_CHAR = '\\';

  private static final String BACKSLASH = "\\";

  private static final String EMPTY = "";

  /**
   * The root is the empty string, not the separator. format converts it back to "/" for display.
   */
  public static String rootPath() {
    return EMPTY;
  }

  public static String format(String path) {
    // For example, "" becomes "/", while "/a" is returned unchanged.
    return path.equals(EMPTY) ? SEPARATOR : path;
  }

  public static String getParent(String path) {
    if (path.equals(EMPTY)) {
      return EMPTY;
    }
    // Resolving against root first makes the input absolute and normalized before the last segment
    // is dropped.
    String absolutePath = resolve(rootPath(), path);
    // The copy into an ArrayList is needed because the list from Arrays.asList is fixed-size and
    // would reject remove.
    List parts = new ArrayList(Arrays.asList(split(absolutePath)));
    if (parts.size() > 0) {
      parts.remove(parts.size() - 1);
    }
    // A one-segment path leaves an empty list, so toPath returns "", the root.
    return toPath(parts);
  }

  public static String getName(String path) {
    // Both the root and "/" have no name, so they return "" before resolving.
    if (path.equals(EMPTY) || path.equals(SEPARATOR)) {
      return EMPTY;
    }
    String absolutePath = resolve(EMPTY, path);
    String[] parts = split(absolutePath);
    return parts[parts.length - 1];
  }

  public static boolean isValidName(String name) {
    // Rejects any name containing a forward slash or a backslash, in addition to whatever
    // StringTools.isValidString rejects.
    return StringTools.isValidString(name) && name.indexOf(SEPARATOR) < 0 && name.indexOf(BACKSLASH) < 0;
  }

  /**
   * Adds a separator only when dir lacks a trailing one. For example, join("/a/", "b") and
   * join("/a", "b") both give "/a/b", and join("", "b") gives "/b".
   */
  public static String join(String dir, String file) {
    if (dir.endsWith(SEPARATOR)) {
      return new StringBuffer().append(dir).append(file).toString();
    }
    else {
      return new StringBuffer().append(dir).append(SEPARATOR_CHAR).append(file).toString();
    }
  }

  public static String resolve(String base, String child) {
    // Two empty inputs resolve to root without any further work.
    if (base.equals(EMPTY) && child.equals(EMPTY)) {
      return EMPTY;
    }

    // The base is normalized by resolving it against root.
    base = resolve(EMPTY, base);

    // An empty child yields root, not the base.
    if (child.length() == 0) {
      return EMPTY;
    }

    // Backslashes are converted before the absolute check, so "\a" counts as absolute just as "/a"
    // does.
    child = child.replace(BACKSLASH_CHAR, SEPARATOR_CHAR);
    // An absolute child discards the base and starts from an empty list. A relative child starts
    // from a mutable copy of the base segments, and normalize's null for an invalid segment is
    // passed on as null.
    List parts = normalize(isAbsolute(child) ? new ArrayList() : new ArrayList(Arrays.asList(split(base))), child);
    return (parts != null) ? toPath(parts) : null;
  }

  private static boolean isAbsolute(String path) {
    return path.startsWith(SEPARATOR);
  }

  private static String[] split(String path) {
    return StringTools.split(path, SEPARATOR, false);
  }

  /**
   * Changes and returns the given list. A parent-dir segment removes the last entry but is ignored
   * once the list is empty, so a path never climbs above root. Current-dir segments are skipped,
   * and the first segment that fails isValidName aborts the whole call with null.
   */
  private static List normalize(List parts, String path) {
    String[] split = split(path);

    for (int i = 0; i < split.length; i++) {
      String part = split[i];
      if (!isValidName(part)) {
        return null;
      }
      if (PARENT_DIR.equals(part)) {
        if (parts.size() > 0) {
          parts.remove(parts.size() - 1);
        }
      }
      else if (!CURRENT_DIR.equals(part)) {
        parts.add(part);
      }
    }

    return parts;
  }

  private static String toPath(List parts) {
    // Every segment gets a leading separator and there is never a trailing one: [a, b] gives
    // "/a/b", and an empty list gives "", the root.
    StringBuffer buff = new StringBuffer(EMPTY);

    for (int i = 0, size = parts.size(); i < size; i++) {
      buff.append(SEPARATOR);
      buff.append(parts.get(i));
    }
    return buff.toString();
  }

  /**
   * The private constructor keeps the class static-only.
   */
  private PathUtil() {
  }

  /**
   * Only a one-char input is XORed; inputs of any other length come back unchanged.
   */
  private static char[] toMaskedChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x53);
    }
    return chars;
  }

  // Decodes an obfuscated string literal.
  private static String unmask(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key is chosen by the char's index modulo 5, the array is changed in place, and the
      // result is interned.
      switch (i % 5) {
        case 0:
          key = 80;
          break;
        case 1:
          key = 37;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 4;
          break;
        default:
          key = 83;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
