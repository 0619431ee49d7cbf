/*
 * Sets up a session when a channel event arrives from a peer reporting major version 2, or 1.99,
 * and routes named requests to registered ConnectionListener2 handlers. onChannelEvent runs its
 * setup steps in a fixed order, dispatches a ContextEvent2, then creates state. handle later looks
 * the request text up in the handler map, sends a reply, initializes the handler and sets
 * HANDLED_OPTION so that further requests are refused. configure picks each agreed name by
 * matching the remote HandshakeSettings lists against the local ones. The create methods turn
 * those names into ciphers, key streams and compressors, using bytes derived with a separate
 * letter for each purpose.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.HandleException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class HandlerRegistry3 extends AbstractSessionHandler implements SessionEventListener2, ChannelCloseListener {

  /**
   * Shared by all instances and registered after PROVIDERS in configure2.
   */
  protected static final MessageCodec5[] defaultHandlers;

  protected static final String HANDLED_OPTION;

  /**
   * Keyed by request name; a second register call with the same name replaces the earlier handler.
   */
  private final Map handlers = new HashMap();

  private static final String[] optionNames;
  static{
    String[] decoded = new String[18];
    HANDLED_OPTION = decodeText(toXorChars(""));
    decoded[0] = decodeText(toXorChars(""));
    decoded[1] = decodeText(toXorChars(""));
    decoded[2] = decodeText(toXorChars(""));
    decoded[3] = decodeText(toXorChars(""));
    decoded[4] = decodeText(toXorChars(""));
    decoded[5] = decodeText(toXorChars(""));
    decoded[6] = decodeText(toXorChars(""));
    decoded[7] = decodeText(toXorChars(""));
    decoded[8] = decodeText(toXorChars(""));
    decoded[9] = decodeText(toXorChars(""));
    decoded[10] = decodeText(toXorChars(""));
    decoded[11] = decodeText(toXorChars(""));
    decoded[12] = decodeText(toXorChars(""));
    decoded[13] = decodeText(toXorChars(""));
    decoded[14] = decodeText(toXorChars(""));
    decoded[15] = decodeText(toXorChars(""));
    decoded[16] = decodeText(toXorChars(""));
    decoded[17] = decodeText(toXorChars(""));
    optionNames = decoded;
    defaultHandlers = new MessageCodec5[] {
      new ValueMessageCodec(),
      new TextCodec2()
    };
  }

  public void register(String commandName, ConnectionListener2 handler) {
    Assert.notNull(commandName);
    Assert.notNull(handler);
    handlers.put(commandName, handler);
  }

  public void unregister(String name) {
    handlers.remove(name);
  }

  public ConnectionListener2 getHandler(String name) {
    return (ConnectionListener2)handlers.get(name);
  }

  /**
   * Copies the current keys into a new array in HashMap order, so later register or unregister
   * calls don't change a returned array.
   */
  public String[] getHandlerNames() {
    Collection names = handlers.keySet();
    return (String[]) names.toArray(new String[names.size()]);
  }

  /**
   * The order is initSession, option registration, two sequence counters each spanning 0 to
   * 2147483647 (Integer.MAX_VALUE), type binding, the ContextEvent2 dispatch and finally
   * createState. An event whose connection fails supportsRequest is left unhandled.
   */
  public void onChannelEvent(ConnectionEvent event) {
    SessionContext connection = event.getConnection();
    if (supportsRequest(connection)) {
      initSession(connection);
      configure2(connection);
      connection.setOption(optionNames[15], new Sequence(0L, 2147483647L));
      connection.setOption(optionNames[16], new Sequence(0L, 2147483647L));
      bindTypes(connection);
      final ContextEvent2 contextEvent = new ContextEvent2(this, connection);
      contextEvent.dispatch();
      createState(connection);
      event.setHandled();
    }
  }

  public void handle(TextDataEvent event) {
    SessionContext context = event.getConnection();
    // Once a request has succeeded, HANDLED_OPTION is set. From then on, and also whenever
    // optionNames[12] is set, a request gets reply code 2 without any handler lookup.
    if (context.getOption(HANDLED_OPTION) != null || context.getOption(optionNames[12]) != null) {
      sendMessage(context, 2, optionNames[13]);
      event.setHandled();
      return;
    }
    ConnectionListener2 handler = (ConnectionListener2)handlers.get(event.getText());
    if (handler != null) {
      // The reply is sent while holding the context's monitor, so it can't interleave with other
      // code synchronized on the same context. It goes out before the handler's initialize runs.
      synchronized (context) {
        PayloadEvent.create(context, event.getText()).send();
      }
      handler.initialize(context);
      context.setOption(HANDLED_OPTION, Boolean.TRUE);
    }
    else sendMessage(context, 7, optionNames[14]);
    event.setHandled();
  }

  protected boolean supportsRequest(SessionContext context) {
    try {
      // A HandleException from the dispatch counts as unsupported. For example, major 2 passes,
      // 1.99 passes, and 1.5 fails because major 1 needs minor 99.
      VersionInfo info = new EndpointsEvent(context).dispatch().getRemoteAddress();
      return 2 == info.getMajor() || info.getMajor() == 1 && info.getMinor() == 99;
    }
    catch (HandleException e) {return false;}
  }

  protected void configure2(SessionContext context) {
    registerOptions(context, PROVIDERS);
    registerOptions(context, defaultHandlers);
  }

  protected void bindTypes(SessionContext context) {
    super.bindTypes(context);
    // The class is resolved by name once and kept in cachedClass. If it is missing, a
    // NoClassDefFoundError is thrown with the ClassNotFoundException as its cause.
    context.bind(cachedClass == null ? cachedClass = loadClass68(optionNames[17]) : cachedClass, this);
  }

  /**
   * Both settings objects must already be stored in the context; if either is null, the first
   * getter call throws NullPointerException. findMatch always receives the remote list first. The
   * last two calls pass false where the others pass true.
   */
  protected void configure(SessionContext context) {
    HandshakeSettings local = (HandshakeSettings)context.getOption(optionNames[6]);
    HandshakeSettings remote = (HandshakeSettings)context.getOption(optionNames[0]);
    context.setOption(optionNames[2], findMatch(remote.getSaltStrings(), local.getSaltStrings(), true));
    context.setOption(optionNames[1], findMatch(remote.getHashStrings(), local.getHashStrings(), true));
    context.setOption(optionNames[4], findMatch(remote.getNonceStrings(), local.getNonceStrings(), true));
    context.setOption(optionNames[3], findMatch(remote.getTokenStrings(), local.getTokenStrings(), true));
    context.setOption(optionNames[10], findMatch(remote.getDigestStrings(), local.getDigestStrings(), true));
    context.setOption(optionNames[7], findMatch(remote.getCipherKeyStrings(), local.getCipherKeyStrings(), true));

    context.setOption(optionNames[9], findMatch(remote.getIvStrings(), local.getIvStrings(), true));
    context.setOption(optionNames[5], findMatch(remote.getMacStrings(), local.getMacStrings(), true));
    context.setOption(optionNames[11], findMatch(remote.getSignatureStrings(), local.getSignatureStrings(), false));
    context.setOption(optionNames[8], findMatch(remote.getPublicKeyStrings(), local.getPublicKeyStrings(), false));
  }

  
  /**
   * The secret and vector come from deriveBytes with letters C and A, sized by the scheme's key
   * and block sizes. createIncoming uses D and B, and the key streams use E and F, so each
   * direction and purpose draws its own derived bytes.
   */
  protected BlockCipher createOutgoing(SessionContext context) {
    String nonceKey = (String) context.getOption(optionNames[4]);
    ExchangeScheme nonce = (ExchangeScheme) transferHandlers.get(nonceKey);
    byte[] secret = deriveBytes(context, nonce.getKeySize(), 'C');
    byte[] vector = deriveBytes(context, nonce.getBlockSize(), 'A');
    return nonce.derivePublic(secret, vector);
  }

  protected BlockCipher createIncoming(SessionContext context) {
    String tokenKey = (String) context.getOption(optionNames[3]);
    ExchangeScheme tokenCipher = (ExchangeScheme) transferHandlers.get(tokenKey);
    byte[] token = deriveBytes(context, tokenCipher.getKeySize(), 'D');
    byte[] iv = deriveBytes(context, tokenCipher.getBlockSize(), 'B');
    return tokenCipher.derive(token, iv);
  }

  /**
   * factory.getId() sets how many derived bytes are requested for the key stream.
   */
  protected ByteStream2 createKeys(SessionContext context) {
    String hashAlg = (String)context.getOption(optionNames[10]);
    PayloadFactory factory = (PayloadFactory) cryptoHandlers.get(hashAlg);
    return factory.create(deriveBytes(context, factory.getId(), 'E'));
  }

  protected ByteStream2 createIncomingKeys(SessionContext context) {
    String hashAlg = (String)context.getOption(optionNames[7]);
    PayloadFactory factory = (PayloadFactory) cryptoHandlers.get(hashAlg);
    return factory.create(deriveBytes(context, factory.getId(), 'F'));
  }

  /**
   * Returns the output half of the StreamPair registered under the name chosen in configure;
   * createIncomingCiphers takes the input half instead.
   */
  protected Compressor createCiphers(SessionContext context) {
    String hashAlg = (String)context.getOption(optionNames[9]);
    return ((StreamPair)eventHandlers.get(hashAlg)).getOutput();
  }

  protected Compressor createIncomingCiphers(SessionContext context) {
    String hashAlg = (String)context.getOption(optionNames[5]);
    return ((StreamPair)eventHandlers.get(hashAlg)).getInput();
  }

  static Class cachedClass;
  static Class loadClass68(String className) {try {return Class.forName(className);}catch(ClassNotFoundException e) {NoClassDefFoundError error = new NoClassDefFoundError();error.initCause(e);throw error;}}

  // a single character gets an extra XOR before decoding
  private static char[] toXorChars(String input) {
    char[] chars = input.toCharArray();
    chars = chars.length == 1 ? new char[] { (char) (chars[0] ^ (char)0x5A) } : chars;
    return chars;
  }

  // XOR with a repeating five-character key
  private static String decodeText(char[] input) {
    char[] chars = new char[input.length];
    for (int i = 0, count = chars.length; i < count; i++) {
      // Uses the same XOR pattern as the other classes, but with this class's own five key values.
      chars[i] = (char)(input[i] ^ (char)(i % 5 == 0 ? 0x73 : (i % 5 == 1 ? 0x50 : (
            (i % 5 == 2 ? 0x3A :(i % 5 == 3 ? 0x5C : 0x5A))))));
    }
    return new String(chars).intern();
  }
}
