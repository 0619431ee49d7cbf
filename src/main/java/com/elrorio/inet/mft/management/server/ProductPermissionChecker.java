/*
 * Denies license permission requests whose license names a different product than the one this
 * checker was built with. The constructor binds the new instance to the event context under an
 * event class resolved by name from the static string table. After that, handle compares product
 * strings and, on a mismatch, attaches a PermissionException with a fixed message. The static
 * initializer fills the string table before any constructor can read it.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class ProductPermissionChecker implements ServiceEventHandler {
  /**
   * Required product name, checked for null in the constructor and compared on every request.
   */
  private final String product;
  /**
   * Event class cached on first construction and reused by later instances as the binding key.
   */
  static Class eventClass;
  private static final String[] encodedStrings = new String[2];

  static void decodeStrings(java.lang.String[] target) {
    String[] strings = target;
    strings[0] = decodeChars(encodeChars(""));
    strings[1] = decodeChars(encodeChars(""));
  }

  public ProductPermissionChecker(EventContext eventContext, String product) {
    Assert.notNull(product);
    this.product = product;
    // Binding inside the constructor means the checker receives requests as soon as it exists; no
    // separate registration call is needed.
    eventContext.bind(eventClass == null ? (ProductPermissionChecker.eventClass = ProductPermissionChecker.loadClass(encodedStrings[1])) : eventClass, this);
  }

  public void handle(LicensePermissionRequest licensePermissionRequest) {
    // Equal products leave the request untouched. A license whose product is null is denied,
    // because equals on the non-null stored product returns false.
    if (this.product.equals(licensePermissionRequest.getLicense().getProduct())) return;
    licensePermissionRequest.setDenied(new PermissionException(encodedStrings[0]));
  }

  // Resolves a class by name for the lazily filled class cache
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException classNotFoundException) {
      // Wraps the checked exception in an Error with its cause kept, so the inline class-cache
      // expressions need no try blocks.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
    }
  }

  private static char[] encodeChars(String value) {
    char[] chars = value.toCharArray();
    // Only a one-character value is altered here; any other length passes through unchanged.
    if (chars.length != 1) return chars;
    char[] target = chars;
    int index = 0;
    target[index] = (char)(target[index] ^ 90);
    return chars;
  }

  // XOR-decodes an obfuscated string constant with a five-character key
  private static String decodeChars(char[] chars) {
    int i = 0;
    int length = chars.length;
    while (length > i) {
      int index = i++;
      chars[index] = (char)(chars[index] ^ (index % 5 == 0 ? 37 : (index % 5 == 1 ? 104 : (index % 5 == 2 ? 2 : (index % 5 == 3 ? 78 : 90)))));
    }
    // Interning lets equal constants share one String instance.
    return new String(chars).intern();
  }

  static {
    // Runs once at class load, before any constructor or handle call reads the table.
    ProductPermissionChecker.decodeStrings(encodedStrings);
  }
}
