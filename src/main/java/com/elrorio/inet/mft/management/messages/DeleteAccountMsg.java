/*
 * Represents a request to delete one account within a named domain. Outgoing instances get a fresh
 * id from a GetIdRequest. Incoming ones are rebuilt by the nested Assembler, which reads the
 * domain and then the account through ByteBlock, in the same order store writes them. Text for
 * display and for the class name comes from lookupStrings arrays, built at class load by
 * toXorChars and then decodeString. accept dispatches to the nested Handler interface, and the
 * Assembler caches the resolved class in the shared cachedClass field.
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

public class DeleteAccountMsg extends ManagerMsg {

  private final String domainName;
  private final String accountName;
  static Class cachedClass;
  /**
   * Indexed from the end: getName uses [3], and getParametersString uses [2], [1] and [0] in that
   * order.
   */
  private static final String[] lookupStrings = {decodeString(toXorChars("")), decodeString(toXorChars("")),
      decodeString(toXorChars("")), decodeString(toXorChars(""))};

  public static DeleteAccountMsg createOutgoing(SessionContext ctx,
      String domain, String account) {
    // Fires a GetIdRequest on ctx and uses the id it returns, then delegates to the public
    // constructor with the same names.
    return new DeleteAccountMsg(ctx, new GetIdRequest(ctx).fire().getId(),
        domain, account);
  }

  public DeleteAccountMsg(SessionContext ctx, long id,
      String domain, String account) {
    // Each name is passed to Assert.notNull before it is assigned, domain first and then account,
    // so the two fields are checked in the same order restore supplies them.
    super(ctx, id);
    Assert.notNull(domain);
    this.domainName = domain;
    Assert.notNull(account);
    this.accountName = account;
  }

  public String getDomainName() {
    return domainName;
  }

  public String getAccountName() {
    return accountName;
  }

  public String getName() {
    return lookupStrings[3];
  }

  public String getParametersString() {
    // Output order is [2], id, [1], domain, [0], account; for example, id 5, domain "d" and
    // account "a" give [2] + "5" + [1] + "d" + [0] + "a".
    return new StringBuffer()
        .append(lookupStrings[2]).append(id).append(lookupStrings[1]).append(domainName).append(lookupStrings[0]).append(accountName)
        .toString();
  }

  /**
   * The handler must implement this class's Handler, or the cast throws a ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((Handler) handler).handle(this);
  }

  static Class loadClass(final String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing class surfaces as a NoClassDefFoundError whose cause is the original
      // ClassNotFoundException.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * A one-char input is XORed with '\r' before decodeString applies its key; longer inputs are
   * returned as the fresh array from toCharArray.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ '\r');
    }
    return chars;
  }

  // XOR-decodes an obfuscated string literal with a five-value key cycle
  private static String decodeString(char[] chars) {
    char[] buffer = chars;
    char[] result = chars;
    int length = chars.length;

    // Example of the key choice: index 5 gives 0, so key 125; index 8 gives 3, so key 29. Each
    // char is replaced in the same array that is then turned into the result.
    for (int i = 0; length > i; ++i) {
      char[] target = buffer;
      int index = i;
      char c = buffer[i];
      byte key;
      switch (i % 5) {
        case 0:
          key = 125;
          break;
        case 1:
          key = 101;
          break;
        case 2:
          key = 81;
          break;
        case 3:
          key = 29;
          break;
        default:
          key = 13;
      }

      target[index] = (char) (c ^ key);
    }

    return (new String(result)).intern();
  }

  public interface Handler extends EventHandler {

    void handle(DeleteAccountMsg deleteAccountMsg);
  }

  public static class Assembler implements ManagerMsgAssembler {

    /**
     * Decoded with the Assembler's own key cycle. [0] is the class name that getMessageClass
     * loads, and [1] is the second argument to every ByteBlock string call below.
     */
    private static final String[] lookupStrings = {decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public int getMessageType() {
      return 43;
    }

    public Class getMessageClass() {
      // Fills the outer static cachedClass on first use, so later calls skip Class.forName.
      return cachedClass == null ? (cachedClass = loadClass(lookupStrings[0])) : cachedClass;
    }

    public void store(ManagerMsg m, OutputStream out) throws IOException {
      DeleteAccountMsg dam = (DeleteAccountMsg) m;
      // The domain is written before the account; restore reads them back in this order, so
      // swapping either side would mix up the two names.
      ByteBlock.writeString(dam.getDomainName(), lookupStrings[1], out);
      ByteBlock.writeString(dam.getAccountName(), lookupStrings[1], out);
    }

    public ManagerMsg restore(SessionContext ctx, long id, InputStream in) throws IOException {
      String domain = ByteBlock.readString(in, lookupStrings[1]);
      String account = ByteBlock.readString(in, lookupStrings[1]);
      // The constructor's Assert.notNull checks also apply to names read from the stream.
      return new DeleteAccountMsg(ctx, id, domain, account);
    }

    private static char[] toXorChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
        chars[0] = (char) (chars[0] ^ '\u0018');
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
            key = 84;
            break;
          case 1:
            key = 40;
            break;
          case 2:
            key = 86;
            break;
          case 3:
            key = 8;
            break;
          default:
            key = 24;
        }

        target[index] = (char) (c ^ key);
      }

      return (new String(result)).intern();
    }
  }
}
