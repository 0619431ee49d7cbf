/*
 * Carries an array of Configuration objects as a manager message. A nested Assembler writes that
 * array through XmlObjectAssembler and rebuilds the message from a stream, given a context and an
 * id. Display text comes from lookupStrings, which is built once at class load by passing each
 * literal through toXorChars and then decodeString. Handlers receive the message through accept,
 * which dispatches to the nested Handler interface. The class object is resolved by name on the
 * first getMessageClass call and kept in cachedClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultConfigurationsMsg extends ManagerMsg {

  /**
   * Stored exactly as passed, with no copy, and getConfigurations returns this same array
   * reference, so a caller who changes its elements changes the message.
   */
  private final Configuration[] configurations;
  /**
   * Package-visible so the nested Assembler can fill it in lazily; it stays null until the first
   * getMessageClass call.
   */
  static Class cachedClass;
  private static final String[] lookupStrings = {decodeString(toXorChars("")), decodeString(toXorChars(""))};

  public DefaultConfigurationsMsg(SessionContext ctx, long id, Configuration[] configurations) {
    super(ctx, id);
    Assert.notNull(configurations);
    this.configurations = configurations;
  }

  public Configuration[] getConfigurations() {
    return configurations;
  }

  public String getName() {
    return lookupStrings[1];
  }

  public String getParametersString() {
    // Puts the id after the first lookup string, so id 7 yields that string followed by "7".
    return new StringBuffer().append(lookupStrings[0]).append(id).toString();
  }

  /**
   * The handler must implement Handler; any other EventHandler fails the cast with a
   * ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((Handler) handler).handle(this);
  }

  static Class loadClass(final String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Turns the checked ClassNotFoundException into an Error that keeps it as its cause, so
      // getMessageClass can stay free of checked exceptions.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ '\u0073');
    }
    return chars;
  }

  // XOR-decodes an obfuscated string literal with a five-value key cycle
  private static String decodeString(char[] chars) {
    char[] buffer = chars;
    char[] result = chars;
    int length = chars.length;

    // The key repeats every five positions: index 7 gives 7 % 5 = 2, so key 100; index 9 gives 4,
    // which falls to the default key 115. buffer, result and target all alias chars, so the input
    // array is overwritten in place.
    for (int i = 0; length > i; ++i) {
      char[] target = buffer;
      int index = i;
      char c = buffer[i];
      byte key;
      switch (i % 5) {
        case 0:
          key = 14;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 100;
          break;
        case 3:
          key = 15;
          break;
        default:
          key = 115;
      }

      target[index] = (char) (c ^ key);
    }

    // Interning lets equal results share one String instance.
    return (new String(result)).intern();
  }

  public interface Handler extends EventHandler {

    void handle(DefaultConfigurationsMsg defaultConfigurationsMsg);
  }

  public static class Assembler implements ManagerMsgAssembler {

    /**
     * Calls inside Assembler resolve to its own toXorChars and decodeString, which shadow the
     * outer ones and use a different key cycle.
     */
    private static final String messageClassName = decodeString(toXorChars(""));

    public int getMessageType() {
      return 22;
    }

    public Class getMessageClass() {
      // The check and the assignment are not synchronized, so concurrent first calls may each run
      // loadClass before the field is set.
      return cachedClass == null ? (cachedClass = loadClass(messageClassName)) : cachedClass;
    }

    public void store(ManagerMsg m, OutputStream out) throws IOException {
      XmlObjectAssembler.store(((DefaultConfigurationsMsg) m).getConfigurations(), out);
    }

    public ManagerMsg restore(SessionContext ctx, long id, InputStream in) throws IOException {
      // The cast throws a ClassCastException if the stream yields anything other than a
      // Configuration array.
      Configuration[] cfgs = (Configuration[]) XmlObjectAssembler.restore(in);
      return new DefaultConfigurationsMsg(ctx, id, cfgs);
    }

    private static char[] toXorChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
        chars[0] = (char) (chars[0] ^ '/');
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
            key = 71;
            break;
          case 1:
            key = 64;
            break;
          case 2:
            key = 84;
            break;
          case 3:
            key = 126;
            break;
          default:
            key = 47;
        }

        target[index] = (char) (c ^ key);
      }

      return (new String(result)).intern();
    }
  }
}
