/*
 * Supplies a fixed ClassListProvider policy. Every call returns the same constant expiry rules and
 * feature flags. The two class lists, allowed and denied, are built once in the static
 * initializer. Each name goes through toXorChars, then fromXorChars, then loadClass, and the
 * resulting Class objects are stored in fixed-size lists. The query methods then answer by looking
 * classes up in those lists.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

public class ServerEvent
  implements ClassListProvider
{
  /**
   * Fixed-size list from Arrays.asList, filled only by the static initializer; read by
   * getAllowedClasses and isClassAllowed.
   */
  private static final List classes;
  /**
   * Holds the single class that isDenied reports; a class can only appear here by being loaded in
   * the static initializer.
   */
  private static final List excludedClasses;
  /**
   * Package-visible cache fields; each is loaded on its first use in the static initializer unless
   * it already holds a Class, in which case that Class is reused.
   */
  static Class lazyClassC;
  static Class lazyClassD;
  static Class lazyClassE;
  static Class lazyClassF;
  static Class lazyClassG;
  static Class lazyClassH;
  static Class lazyClassI;
  static Class lazyClassJ;
  static Class lazyClassK;
  static Class lazyClassL;
  static Class lazyClassM;
  static Class lazyClassN;
  static Class lazyClassO;
  static Class lazyClassP;
  static Class lazyClassQ;
  static Class lazyClassR;
  static Class lazyClassS;
  static Class lazyClassT;
  static Class lazyClassU;
  static Class lazyClassV;
  static Class lazyClassW;
  static Class lazyClassX;
  static Class lazyClassY;
  static Class lazyClassZ;
  static Class lazyClassUpperA;
  static Class lazyClassUpperB;
  static Class lazyClassUpperC;
  static Class lazyClassUpperD;
  static Class lazyClassUpperE;
  static Class lazyClassUpperF;
  static Class lazyClassUpperG;
  static Class lazyClassUpperH;
  static Class lazyClassUpperI;
  
  public ExpiryPolicy getServiceCountRule()
  {
    // Each call builds a new ExpiryPolicy, so callers may not share or compare instances by
    // identity.
    return new ExpiryPolicy(2L, 0L);
  }
  
  public ExpiryPolicy getConnectionLimitRule()
  {
    return new ExpiryPolicy(1L, 0L);
  }
  
  public ExpiryPolicy getUserCountRule()
  {
    return new ExpiryPolicy(1L, 0L);
  }
  
  public Class[] getAllowedClasses()
  {
    // Copies into a new array on each call, so callers cannot change the backing list through the
    // result; an empty list gives an empty array.
    return (Class[])classes.toArray(new Class[classes.size()]);
  }
  
  public boolean isCheckAllowed()
  {
    return true;
  }
  
  public boolean isUploadAllowed()
  {
    return false;
  }
  
  public boolean isUiSelectionAllowed()
  {
    return false;
  }
  
  public boolean isEmailFileAllowed()
  {
    return false;
  }
  
  /**
   * Class equality is identity, so a class of the same name loaded by a different class loader
   * does not match.
   */
  public boolean isClassAllowed(Class clazz)
  {
    return classes.contains(clazz);
  }
  
  public boolean isDenied(Class clazz)
  {
    return excludedClasses.contains(clazz);
  }
  
  static
  {
    // If any name fails to load, loadClass throws NoClassDefFoundError, class initialization of
    // ServerEvent fails, and every later use of the class fails too.
    classes = Arrays.asList(new Class[] {
      lazyClassC == null ? (lazyClassC = loadClass(fromXorChars(toXorChars("")))) : lazyClassC,
      lazyClassD == null ? (lazyClassD = loadClass(fromXorChars(toXorChars("")))) : lazyClassD,
      lazyClassE == null ? (lazyClassE = loadClass(fromXorChars(toXorChars("")))) : lazyClassE,
      lazyClassF == null ? (lazyClassF = loadClass(fromXorChars(toXorChars("")))) : lazyClassF,
      lazyClassG == null ? (lazyClassG = loadClass(fromXorChars(toXorChars("")))) : lazyClassG,
      lazyClassH == null ? (lazyClassH = loadClass(fromXorChars(toXorChars("")))) : lazyClassH,
      lazyClassI == null ? (lazyClassI = loadClass(fromXorChars(toXorChars("")))) : lazyClassI,
      lazyClassJ == null ? (lazyClassJ = loadClass(fromXorChars(toXorChars("")))) : lazyClassJ,
      lazyClassK == null ? (lazyClassK = loadClass(fromXorChars(toXorChars("")))) : lazyClassK,
      lazyClassL == null ? (lazyClassL = loadClass(fromXorChars(toXorChars("")))) : lazyClassL,
      lazyClassM == null ? (lazyClassM = loadClass(fromXorChars(toXorChars("")))) : lazyClassM,
      lazyClassN == null ? (lazyClassN = loadClass(fromXorChars(toXorChars("")))) : lazyClassN,
      lazyClassO == null ? (lazyClassO = loadClass(fromXorChars(toXorChars("")))) : lazyClassO,
      lazyClassP == null ? (lazyClassP = loadClass(fromXorChars(toXorChars("")))) : lazyClassP,
      lazyClassQ == null ? (lazyClassQ = loadClass(fromXorChars(toXorChars("")))) : lazyClassQ,
      lazyClassR == null ? (lazyClassR = loadClass(fromXorChars(toXorChars("")))) : lazyClassR,
      lazyClassS == null ? (lazyClassS = loadClass(fromXorChars(toXorChars("")))) : lazyClassS,
      lazyClassT == null ? (lazyClassT = loadClass(fromXorChars(toXorChars("")))) : lazyClassT,
      lazyClassU == null ? (lazyClassU = loadClass(fromXorChars(toXorChars("")))) : lazyClassU,
      lazyClassV == null ? (lazyClassV = loadClass(fromXorChars(toXorChars("")))) : lazyClassV,
      lazyClassW == null ? (lazyClassW = loadClass(fromXorChars(toXorChars("")))) : lazyClassW,
      lazyClassX == null ? (lazyClassX = loadClass(fromXorChars(toXorChars("")))) : lazyClassX,
      lazyClassY == null ? (lazyClassY = loadClass(fromXorChars(toXorChars("")))) : lazyClassY,
      lazyClassZ == null ? (lazyClassZ = loadClass(fromXorChars(toXorChars("")))) : lazyClassZ,
      lazyClassUpperA == null ? (lazyClassUpperA = loadClass(fromXorChars(toXorChars("")))) : lazyClassUpperA,
      lazyClassUpperB == null ? (lazyClassUpperB = loadClass(fromXorChars(toXorChars("")))) : lazyClassUpperB,
      lazyClassUpperC == null ? (lazyClassUpperC = loadClass(fromXorChars(toXorChars("")))) : lazyClassUpperC,
      lazyClassUpperD == null ? (lazyClassUpperD = loadClass(fromXorChars(toXorChars("")))) : lazyClassUpperD,
      lazyClassUpperE == null ? (lazyClassUpperE = loadClass(fromXorChars(toXorChars("")))) : lazyClassUpperE,
      lazyClassUpperF == null ? (lazyClassUpperF = loadClass(fromXorChars(toXorChars("")))) : lazyClassUpperF,
      lazyClassUpperG == null ? (lazyClassUpperG = loadClass(fromXorChars(toXorChars("")))) : lazyClassUpperG,
      lazyClassUpperH == null ? (lazyClassUpperH = loadClass(fromXorChars(toXorChars("")))) : lazyClassUpperH });
    // Built after the allowed list, so a load failure there stops initialization before this list
    // exists.
    excludedClasses = Arrays.asList(new Class[] {
      lazyClassUpperI == null ? (lazyClassUpperI = loadClass(fromXorChars(toXorChars("")))) : lazyClassUpperI });
  }
  
  /**
   * Resolves through Class.forName with the caller's class loader and initializes the class. The
   * checked ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError with the
   * original as its cause, so the static initializer needs no try block.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);

    }
    catch (ClassNotFoundException clazz)
    {
      throw ((NoClassDefFoundError) new
        NoClassDefFoundError().initCause(clazz));
    }
  }
  

  /**
   * Changes only a single-character input, XORing that one char with 0xD. Empty or longer strings
   * come back as their plain char arrays, and the array is a fresh copy from toCharArray.
   */
  private static char[] toXorChars(String s)
  {
    char[] string = s.toCharArray();
    if (string.length == 1)
      string[0] = ((char)(string[0] ^ 0xD));
    return string;
  }
  

  /**
   * XORs each char in place with one of five key chars chosen by position modulo 5. For example,
   * index 7 gives 7 % 5 = 2, so that char uses 'o', and indexes 4, 9, 14 use 0xD. Because XOR
   * undoes itself, running the same cycle twice restores the input. The result is interned, so
   * equal names share one String instance.
   */
  private static String fromXorChars(char[] string)
  {
    int n = string.length; char[] context = string;
    for (int i = 0; (n = n) > i; i++) {
      char c = context[i];
      switch (i % 5) {
      case 0: 
        c = (char)(c ^ 'C');
        break;
      case 1: 
        c = (char)(c ^ 'f');
        break;
      case 2: 
        c = (char)(c ^ 'o');
        break;
      case 3: 
        c = (char)(c ^ 'j');
        break;
      


      default: 
        c = (char)(c ^ 0xD);
      }
      context[i] = c;
    }
    return new String(context).intern();
  }
}
