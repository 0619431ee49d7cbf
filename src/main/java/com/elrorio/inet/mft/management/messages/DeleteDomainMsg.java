/*
 * Represents a request to delete one domain by name. createOutgoing obtains the id from a
 * GetIdRequest, and the nested Assembler restores incoming copies with a supplied id. The wire
 * form is just the domain name, written and read through ByteBlock with one lookup string as the
 * second argument. Strings for display and for the class name are decoded once at class load.
 * accept dispatches to the nested Handler, and the class object is cached in cachedClass after its
 * first lookup.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteDomainMsg extends ManagerMsg {

  private final String domainName;
  static Class cachedClass;
  /**
   * getName returns [2], and getParametersString places [1] before the id and [0] before the
   * domain.
   */
  private static final String[] lookupStrings = {decodeString(toXorChars("")), decodeString(toXorChars("")),
      decodeString(toXorChars(""))};

  public static DeleteDomainMsg createOutgoing(SessionContext ctx, String domain) {
    // Fires a GetIdRequest on ctx for the id, then builds the message through the constructor,
    // which checks the domain.
    return new DeleteDomainMsg(ctx, new GetIdRequest(ctx).fire().getId(), domain);
  }

  public DeleteDomainMsg(SessionContext ctx, long id, String domain) {
    // The domain name is checked with Assert.notNull before it is stored.
    super(ctx, id);
    Assert.notNull(domain);
    this.domainName = domain;
  }

  public String getDomainName() {
    return domainName;
  }

  public String getName() {
    return lookupStrings[2];
  }

  public String getParametersString() {
    // For id 3 and domain "x", this gives [1] + "3" + [0] + "x".
    return new StringBuffer()
        .append(lookupStrings[1]).append(id).append(lookupStrings[0]).append(domainName)
        .toString();
  }

  /**
   * The handler must implement DeleteDomainMsg.Handler; any other type throws a ClassCastException
   * here.
   */
  protected void accept(EventHandler handler) {
    ((Handler) handler).handle(this);
  }

  static Class loadClass(final String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // The NoClassDefFoundError keeps the ClassNotFoundException as its cause, so the missing
      // name can still be traced.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * A one-char input is XORed with 'd' before the key cycle runs; other lengths pass through
   * unchanged.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 'd');
    }

    return chars;
  }

  // XOR-decodes an obfuscated string literal with a five-value key cycle
  private static String decodeString(char[] chars) {
    char[] buffer = chars;
    char[] result = chars;
    int length = chars.length;

    // For index 2, 2 % 5 = 2 gives key 77; index 7 also gives 2, so the same key applies. chars is
    // rewritten in place.
    for (int i = 0; length > i; ++i) {
      char[] target = buffer;
      int index = i;
      char c = buffer[i];
      byte key;
      switch (i % 5) {
        case 0:
          key = 32;
          break;
        case 1:
          key = 94;
          break;
        case 2:
          key = 77;
          break;
        case 3:
          key = 108;
          break;
        default:
          key = 100;
      }

      target[index] = (char) (c ^ key);
    }

    return (new String(result)).intern();
  }

  public interface Handler extends EventHandler {

    void handle(DeleteDomainMsg deleteDomainMsg);
  }

  public static class Assembler implements ManagerMsgAssembler {

    /**
     * [0] is the second argument to both ByteBlock calls, and [1] is the class name that
     * getMessageClass loads.
     */
    private static final String[] lookupStrings = {decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public int getMessageType() {
      return 33;
    }

    public Class getMessageClass() {
      // Lazily loads the class and stores it in the outer static field, so later calls return the
      // cached object.
      return cachedClass == null ? (cachedClass = loadClass(lookupStrings[1])) : cachedClass;
    }

    public void store(ManagerMsg m, OutputStream out) throws IOException {
      // The domain name is the only field written, so restore reads exactly one string.
      ByteBlock.writeString(((DeleteDomainMsg) m).getDomainName(), lookupStrings[0], out);
    }

    public ManagerMsg restore(SessionContext ctx, long id, InputStream in) throws IOException {
      String domain = ByteBlock.readString(in, lookupStrings[0]);
      // A name read from the stream still goes through the constructor's Assert.notNull check.
      return new DeleteDomainMsg(ctx, id, domain);
    }

    private static char[] toXorChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
        // The Assembler's toXorChars uses 'Y', and its decodeString below uses its own keys, 127,
        // 46, 118, 105 and 89.
        chars[0] = (char) (chars[0] ^ 'Y');
      }

      return chars;
    }

    // XOR-decodes an obfuscated string literal with a five-value key cycle
    private static String decodeString(char[] chars) {
      char[] buffer = chars;
      char[] result = chars;
      int length = chars.length;

      for (int i = 0; length > i; ++i) {
        char[] target = buffer;
        int index = i;
        char c = buffer[i];
        byte key;
        switch (i % 5) {
          case 0:
            key = 127;
            break;
          case 1:
            key = 46;
            break;
          case 2:
            key = 118;
            break;
          case 3:
            key = 105;
            break;
          default:
            key = 89;
        }

        target[index] = (char) (c ^ key);
      }

      return (new String(result)).intern();
    }
  }
}
