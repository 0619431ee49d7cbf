/*
 * Runs one side of a session handshake: it keeps five ordered name-to-handler registries and a
 * plain list of extra names, offers their names to the peer in a HandshakeSettings, and lets
 * subclasses pick and build the ciphers, integrity streams and compressors for each direction.
 * Per-session state lives only in SessionContext options under the static keys, above all the
 * PacketProcessor stored by initSession, which the send and receive handlers use and the handshake
 * handlers reconfigure. A handshake passes through handleEvent, which sends this side's offer if
 * none went out yet and runs configure and the chosen handlers. It then passes through handle44,
 * which stores the hash material, sends a reply and installs the out-side set, and ends in
 * onResult, which installs the in-side set and clears the handshake options.
 */
package com.elrorio.inet;

import com.elrorio.util.Buffer;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.Sequence;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One instance implements every listener interface itself; bindTypes registers it on a
 * SessionContext for fifteen loaded classes, so the handler registries are shared by all bound
 * sessions while per-session data stays in context options.
 */
public abstract class AbstractSessionHandler
  extends EventContext2
  implements
  SessionEventListener2,
  ProgressListener,
  ResponseEventHandler4,
  ResultEventHandler3,
  ChannelOpenListener,
  CloseHandler,
  ListEventHandler,
  ChannelEventListener,
  ResponseListener,
  ResponseEventListener,
  ServerEventHandler,
  PacketListener,
  SecondaryResponseEventHandler,
  PacketEventHandler,
  DataEventHandler5,
  JobEventHandler2 {


  /**
   * Passed as the code argument of sendMessage: 2 when handshake messages arrive in the wrong
   * state, VERSION_MAJOR + 1 (3) when handler setup fails; onResult and handle44 pass 11 directly.
   */
  protected static final int VERSION_MAJOR = 2;

  protected static final int FLAG_NONE = 0;

  // Session option keys
  protected static final String AUTH_STATE_KEY;
  /**
   * Option holding the Sequence that channelEvent takes its next value from.
   */
  protected static final String REQUEST_OPTION_KEY;
  /**
   * Option holding a second, separate Sequence used by onResponse(LongParameter).
   */
  protected static final String RESPONSE_OPTION_KEY;
  /**
   * Set to TRUE by handleEvent and removed by onResult; its presence gates onProgress, handle44
   * and onResult.
   */
  protected static final String HANDSHAKE_ACTIVE_KEY;
  /**
   * Holds the HandshakeSettings this side sent through createState; while present, handleEvent
   * does not send another offer.
   */
  protected static final String PENDING_REQUEST_KEY;
  /**
   * Holds the HandshakeSettings received from the peer, stored by handleEvent and encoded by
   * onResponse(TwoPartResponse).
   */
  protected static final String PENDING_EVENT_KEY;
  /**
   * Read right after configure(context) to find the auth handler to initialize.
   */
  protected static final String FIRST_HANDLER_KEY;
  /**
   * Read right after configure(context) to find the session handler, which is initialized before
   * the auth handler.
   */
  protected static final String SECOND_HANDLER_KEY;
  protected static final String CIPHER_STATE_KEY;
  protected static final String HASH_KEY;
  protected static final String SESSION_KEY;
  protected static final String MAC_KEY;
  protected static final String NONCE_KEY;
  protected static final String SEQUENCE_KEY;
  protected static final String COUNTER_KEY;
  protected static final String TIMESTAMP_KEY;
  /**
   * Prefix from DataEvent3, fed into every deriveBytes and expandBytes round and removed by
   * onResult.
   */
  protected static final String CLIENT_HASH_KEY;
  protected static final String SERVER_HASH_KEY;
  /**
   * Kept from the first handle44 of a session and never removed by onResult, so later handshakes
   * and onServerEvent keep using that first suffix.
   */
  protected static final String SIGNATURE_KEY;
  /**
   * The ByteStream taken from event.getSource(); deriveBytes and expandBytes reset and reuse this
   * one object for every round.
   */
  protected static final String CONTEXT_KEY;

  protected static final char CODE_A = 'A';
  protected static final char CODE_B = 'B';
  protected static final char CODE_C = 'C';
  protected static final char CODE_D = 'D';
  protected static final char CODE_E = 'E';
  protected static final char CODE_F = 'F';


  /**
   * Built-in message format providers.
   */
  protected static final MessageCodec5[] PROVIDERS = new MessageCodec5[] {
      new ExtendedRecordCodec2(),
      new EmptyBodyCodec(),
      new PacketSerializer(),
      new PacketCodec(),
      new ObjectCodec(),
      new SignedPacketCodec()
  };

  /**
   * Filled with 27 entries by the static initializer: entries 0 to 8, 25 and 26 are log,
   * sendMessage or exception texts, entries 9 to 23 are class names for bindTypes and entry 24 is
   * the logger name.
   */
  private static final String[] MESSAGES;


  /**
   * Each registry maps a name to a handler; its keyArray() is the name list buildState puts into
   * the offer, and the set...Handlers methods pass the given names to setKeyOrder.
   */
  protected final OrderedStringMap authHandlers = new OrderedStringMap();
  protected final OrderedStringMap sessionHandlers = new OrderedStringMap();
  protected final OrderedStringMap transferHandlers = new OrderedStringMap();
  protected final OrderedStringMap eventHandlers = new OrderedStringMap();
  protected final OrderedStringMap cryptoHandlers = new OrderedStringMap();
  /**
   * Holds bare names with no handler objects; setExtraHandlers replaces the whole list.
   */
  protected final List extraHandlers = new ArrayList();

  /**
   * MESSAGES is assigned in the static initializer, which runs before any instance field is set,
   * so entry 24 is ready here.
   */
  protected final Logger logger = Logger.getLogger(MESSAGES[24]);


  public String[] getAuthHandlers() {
    return authHandlers.keyArray();
  }


  public void setAuthHandlers(String[] names) {
    authHandlers.setKeyOrder(names);
  }


  public void addAuthHandler(String name, ConnectionListener2 handler) {
    authHandlers.put(name, handler);
  }


  public void removeAuthHandler(String name) {
    authHandlers.remove(name);
  }

  public String[] getSessionHandlers() {
    return sessionHandlers.keyArray();
  }


  public void setSessionHandlers(String[] names) {
    sessionHandlers.setKeyOrder(names);
  }


  public void addSessionHandler(String name, ConnectionListener2 handler) {
    sessionHandlers.put(name, handler);
  }


  public void removeSessionHandler(String name) {
    sessionHandlers.remove(name);
  }


  public String[] getTransferHandlers() {
    return transferHandlers.keyArray();
  }


  public void setTransferHandlers(String[] names) {
    transferHandlers.setKeyOrder(names);
  }


  public void addTransferHandler(String name, ExchangeScheme handler) {
    transferHandlers.put(name, handler);
  }


  public void removeTransferHandler(String name) {
    transferHandlers.remove(name);
  }


  public String[] getEventHandlers() {
    return eventHandlers.keyArray();
  }


  public void setEventHandlers(String[] names) {
    eventHandlers.setKeyOrder(names);
  }


  public void addEventHandler(String name, StreamPair handler) {
    eventHandlers.put(name, handler);
  }


  public void removeEventHandler(String name) {
    eventHandlers.remove(name);
  }


  public String[] getCryptoHandlers() {
    return cryptoHandlers.keyArray();
  }


  public void setCryptoHandlers(String[] names) {
    cryptoHandlers.setKeyOrder(names);
  }


  public void addCryptoHandler(String name, PayloadFactory handler) {
    cryptoHandlers.put(name, handler);
  }


  public void removeCryptoHandler(String name) {
    cryptoHandlers.remove(name);
  }


  /**
   * Returns a fresh array each call, so callers can change it without touching the list.
   */
  public String[] getExtraHandlers() {
    return (String[]) extraHandlers.toArray(new String[extraHandlers.size()]);
  }


  /**
   * The list is cleared first, so a null array leaves it empty when Arrays.asList throws
   * NullPointerException.
   */
  public void setExtraHandlers(String[] names) {
    extraHandlers.clear();
    extraHandlers.addAll(Arrays.asList(names));
  }


  /**
   * Each call consumes one value from the per-session sequence; without initialization of that
   * option seq is null and the call throws NullPointerException.
   */
  public void channelEvent(LongValueEvent3 event) {
    Sequence seq = (Sequence) event.getContext().getOption(REQUEST_OPTION_KEY);
    event.setValue(seq.nextValue());
  }


  public void onResponse(LongParameter long1) {
    Sequence seq = (Sequence) long1.getContext().getOption(RESPONSE_OPTION_KEY);
    long1.setValue(seq.nextValue());
  }


  /**
   * Sends the result through the session's PacketProcessor before announcing it with a
   * RequestEvent; any Throwable is logged at INFO and closes the session, and the event is then
   * never marked handled.
   */
  public void handle(ResultEvent4 event) {
    SessionContext context = event.getContext();
    try {
      PacketProcessor state = (PacketProcessor) context.getOption(AUTH_STATE_KEY);
      state.send((AbstractTimedCommand) event.getResult());
      new RequestEvent(context, event.getResult()).dispatch();
      event.setHandled();
    } catch (Throwable ex) {
      logger.log(Level.INFO, MESSAGES[7], ex);
      context.close();
    }
  }


  /**
   * Reads the next command through the PacketProcessor and dispatches a TargetEvent before handing
   * it back; on any failure the session is closed and no response is set.
   */
  public void handle(ResponseEvent2 event) {
    SessionContext context = event.getContext();
    try {
      PacketProcessor state = (PacketProcessor) context.getOption(AUTH_STATE_KEY);
      AbstractTimedCommand response = state.receive(context);
      new TargetEvent(context, response).dispatch();
      event.setResponse(response);
    } catch (Throwable ex) {
      logger.log(Level.INFO, MESSAGES[6], ex);
      context.close();
    }
  }


  /**
   * Every ConnectionOpenEvent reaching this handler is refused: a warning is logged and the
   * session closed.
   */
  public void onJob(ConnectionOpenEvent event) {
    SessionContext context = event.getContext();
    logger.log(Level.WARNING, MESSAGES[8]);
    context.close();
  }


  /**
   * Sends this side's offer only when no handshake is active; the check and createState share the
   * context lock with handleEvent, so the two cannot both send an offer.
   */
  public void onProgress(HandledEvent event) {
    SessionContext context = event.getContext();
    synchronized (context) {
      if (context.getOption(HANDSHAKE_ACTIVE_KEY) == null) {
        createState(context);
      }
    }

    event.setHandled();
  }


  public void handleEvent(HandshakeSettings settings) {
    SessionContext context = settings.getContext();

    // Setting HANDSHAKE_ACTIVE_KEY and checking PENDING_REQUEST_KEY under one lock means
    // onProgress either sent the offer already or will see the flag and skip it.
    synchronized (context) {
      // A second HandshakeSettings during an active handshake is answered with code 2 and
      // otherwise dropped.
      if (context.getOption(HANDSHAKE_ACTIVE_KEY) != null) {
        sendMessage(context, VERSION_MAJOR, MESSAGES[1]);
        settings.setHandled();
        return;
      }

      context.setOption(HANDSHAKE_ACTIVE_KEY, Boolean.TRUE);
      context.setOption(PENDING_EVENT_KEY, settings);

      if (context.getOption(PENDING_REQUEST_KEY) == null) {
        createState(context);
      }
    }

    // Any exception from configure or either initialize call is logged and answered with code 3;
    // the finally still marks the settings handled, also on that early return.
    try {
      configure(context);
      ConnectionListener2 key = (ConnectionListener2) sessionHandlers.get(
          (String) context.getOption(SECOND_HANDLER_KEY));
      key.initialize(context);
      ConnectionListener2 authHandler = (ConnectionListener2) authHandlers.get(
          (String) context.getOption(FIRST_HANDLER_KEY));
      authHandler.initialize(context);
    } catch (Exception ex) {
      logger.log(Level.WARNING, MESSAGES[3], ex);
      sendMessage(context, VERSION_MAJOR + 1, MESSAGES[4]);
      return;
    } finally {
      settings.setHandled();
    }
  }

  /**
   * Closes the handshake: without an active one the event is answered with code 2.
   */
  public void onResult(TimestampedEvent2 event) {
    SessionContext context = event.getContext();
    if (context.getOption(HANDSHAKE_ACTIVE_KEY) == null) {
      sendMessage(context, VERSION_MAJOR, MESSAGES[1]);
      event.setHandled();
      return;
    }
    try {
      // All three builders run before any option is removed, so they can still read the hash
      // options through deriveBytes.
      PacketProcessor state = (PacketProcessor) context.getOption(AUTH_STATE_KEY);
      BlockCipher cipher = createOutgoing(context);
      ByteStream2 integrity = createKeys(context);
      Compressor compressor = createCiphers(context);
      state.setInCipher(cipher);
      state.setInIntegrity(integrity);
      state.setInCompressor(compressor);
      // Clearing these options ends the handshake, so the next offer or HandshakeSettings starts a
      // new one; if a builder throws, they stay in place and the handshake remains active.
      context.removeOption(HANDSHAKE_ACTIVE_KEY);
      context.removeOption(PENDING_REQUEST_KEY);
      context.removeOption(PENDING_EVENT_KEY);
      context.removeOption(CLIENT_HASH_KEY);
      context.removeOption(SERVER_HASH_KEY);
      context.removeOption(CONTEXT_KEY);
    } catch (Exception ex) {
      logger.log(Level.WARNING, MESSAGES[2], ex);
      sendMessage(context, 11, MESSAGES[0]);
      return;
    } finally {
      event.setHandled();
    }
  }

  public void handle44(DataEvent3 event) {
    SessionContext context = event.getContext();
    // Unlike onResult, an event outside a handshake is ignored without any reply.
    if (context.getOption(HANDSHAKE_ACTIVE_KEY) == null) {
      return;
    }
    try {
      if (context.getOption(SIGNATURE_KEY) == null) {
        context.setOption(SIGNATURE_KEY, event.getSuffix());
      }
      // These must be stored before the builders run, because deriveBytes and expandBytes read
      // them from the context.
      context.setOption(CLIENT_HASH_KEY, event.getPrefix());
      context.setOption(SERVER_HASH_KEY, event.getSuffix());
      context.setOption(CONTEXT_KEY, event.getSource());
      BlockCipher cipher = createIncoming(context);
      ByteStream2 integrity = createIncomingKeys(context);
      Compressor compressor = createIncomingCiphers(context);
      // The reply is built and sent under the context lock before the new out cipher, integrity
      // and compressor are installed on the PacketProcessor.
      synchronized (context) {
        TimestampedEvent2 result = TimestampedEvent2.createFromA(context);
        result.send();
      }
      PacketProcessor state = (PacketProcessor) context.getOption(AUTH_STATE_KEY);
      state.setOutCipher(cipher);
      state.setOutIntegrity(integrity);
      state.setOutCompressor(compressor);
    } catch (Exception ex) {
      logger.log(Level.WARNING, MESSAGES[26], ex);
      sendMessage(context, 11, MESSAGES[0]);
    }
  }


  /**
   * Encodes this side's sent settings and the peer's settings as two byte arrays, each a codec
   * type byte followed by an ExtendedRecordCodec2 record; on failure the error is logged and no
   * parts are set.
   */
  public void onResponse(TwoPartResponse twoPartResponse) {
    SessionContext context = twoPartResponse.getContext();
    HandshakeSettings request = (HandshakeSettings) context.getOption(PENDING_REQUEST_KEY);
    HandshakeSettings pending = (HandshakeSettings) context.getOption(PENDING_EVENT_KEY);
    Buffer buffer = new Buffer(100);
    BufferOutputStream stream = new BufferOutputStream(buffer);
    ExtendedRecordCodec2 codec = new ExtendedRecordCodec2();
    try {
      UnsignedByte.write(codec.getType(), stream);
      codec.write(request, stream);
      byte[] first = buffer.toByteArray();
      // Both the buffer and its stream are reset so the second array holds only the second record.
      buffer.reset();
      stream.reset();
      UnsignedByte.write(codec.getType(), stream);
      codec.write(pending, stream);
      twoPartResponse.setParts(first, buffer.toByteArray());
    } catch (Exception ex) {
      logger.log(Level.WARNING, MESSAGES[5], ex);
    }
  }


  /**
   * Supplies the stored signature; with none stored the event's data is left unchanged.
   */
  public void onServerEvent(ByteResultEvent event) {
    SessionContext context = event.getContext();
    byte[] signature = (byte[]) (byte[]) context.getOption(SIGNATURE_KEY);

    if (signature != null) {
      event.setData(signature);
    }
  }


  /**
   * Credentials events are accepted with no further action.
   */
  public void onPacket(CredentialsEvent packetevent) {
    packetevent.setHandled();
  }


  /**
   * Any ParameterRequest closes the session.
   */
  public void onReply(ParameterRequest parameterrequest) {
    parameterrequest.getContext().close();
    parameterrequest.setHandled();
  }


  public void handle(BinaryCommand binarycommand) {
    binarycommand.setHandled();
  }


  /**
   * Answers with a ResponseEvent for the option's id, sent under the context lock like the other
   * handshake messages.
   */
  public void onEvent(ProtocolOption protocolOption) {
    SessionContext context = protocolOption.getContext();

    synchronized (context) {
      ResponseEvent.create(context, protocolOption.getId()).send();
    }

    protocolOption.setHandled();
  }


  /**
   * Gives each session its own PacketProcessor; handlers reading AUTH_STATE_KEY before this has
   * run get null and fail.
   */
  protected void initSession(SessionContext context) {
    PacketProcessor state = new PacketProcessor();
    context.setOption(AUTH_STATE_KEY, state);
  }


  /**
   * Binds this handler for fifteen classes named in MESSAGES; each is loaded once into its static
   * cache field, and a missing class throws NoClassDefFoundError.
   */
  protected void bindTypes(SessionContext sessionContext) {
    sessionContext.bind(cachedClass1 == null ? (cachedClass1 = loadClass(MESSAGES[11])) : cachedClass1, this);
    sessionContext.bind(cachedClass2 == null ? (cachedClass2 = loadClass(MESSAGES[20])) : cachedClass2, this);
    sessionContext.bind(cachedClass3 == null ? (cachedClass3 = loadClass(MESSAGES[10])) : cachedClass3, this);
    sessionContext.bind(cachedClass4 == null ? (cachedClass4 = loadClass(MESSAGES[12])) : cachedClass4, this);
    sessionContext.bind(cachedClass5 == null ? (cachedClass5 = loadClass(MESSAGES[13])) : cachedClass5, this);
    sessionContext.bind(cachedClass6 == null ? (cachedClass6 = loadClass(MESSAGES[16])) : cachedClass6, this);
    sessionContext.bind(cachedClass7 == null ? (cachedClass7 = loadClass(MESSAGES[18])) : cachedClass7, this);
    sessionContext.bind(cachedClass8 == null ? (cachedClass8 = loadClass(MESSAGES[19])) : cachedClass8, this);
    sessionContext.bind(cachedClass9 == null ? (cachedClass9 = loadClass(MESSAGES[17])) : cachedClass9, this);
    sessionContext.bind(cachedClass10 == null ? (cachedClass10 = loadClass(MESSAGES[23])) : cachedClass10, this);
    sessionContext.bind(cachedClass11 == null ? (cachedClass11 = loadClass(MESSAGES[22])) : cachedClass11, this);
    sessionContext.bind(cachedClass12 == null ? (cachedClass12 = loadClass(MESSAGES[15])) : cachedClass12, this);
    sessionContext.bind(cachedClass13 == null ? (cachedClass13 = loadClass(MESSAGES[21])) : cachedClass13, this);
    sessionContext.bind(cachedClass14 == null ? (cachedClass14 = loadClass(MESSAGES[14])) : cachedClass14, this);
    sessionContext.bind(cachedClass15 == null ? (cachedClass15 = loadClass(MESSAGES[9])) : cachedClass15, this);
  }


  /**
   * Java monitors are reentrant, so callers that already hold the context lock can call this; the
   * offer is stored only after send() returns.
   */
  protected void createState(SessionContext context) {
    synchronized (context) {
      HandshakeSettings settings = buildState(context);
      settings.send();
      context.setOption(PENDING_REQUEST_KEY, settings);
    }
  }


  /**
   * The transfer, crypto, event and extra name lists are each passed for two consecutive
   * parameters, and the last argument is false.
   */
  protected HandshakeSettings buildState(SessionContext context) {
    return HandshakeSettings.create(context, getAuthHandlers(), getSessionHandlers(),
        getTransferHandlers(), getTransferHandlers(), getCryptoHandlers(), getCryptoHandlers(),
        getEventHandlers(), getEventHandlers(), getExtraHandlers(), getExtraHandlers(), false);
  }


  /**
   * Called by handleEvent after the peer settings are stored; the handler lookups right after it
   * read FIRST_HANDLER_KEY and SECOND_HANDLER_KEY.
   */
  protected abstract void configure(SessionContext context);


  /**
   * The preferred order wins: preferred {"b","a"} against supported {"a","b"} returns "b". With no
   * match, required throws IllegalArgumentException, otherwise an empty string is returned.
   */
  protected String findMatch(String[] preferred, String[] supported, boolean required) {
    List supportedList = Arrays.asList(supported);
    for (int index = 0; index < preferred.length; ++index) {
      if (supportedList.contains(preferred[index])) {
        return preferred[index];
      }
    }
    if (required) {
      throw new IllegalArgumentException(MESSAGES[25]);
    }
    return "";
  }


  /**
   * onResult installs the results of createOutgoing, createKeys and createCiphers as the in-side
   * set.
   */
  protected abstract BlockCipher createOutgoing(SessionContext context);


  /**
   * handle44 installs the results of createIncoming, createIncomingKeys and createIncomingCiphers
   * as the out-side set.
   */
  protected abstract BlockCipher createIncoming(SessionContext context);


  protected abstract ByteStream2 createKeys(SessionContext context);


  protected abstract ByteStream2 createIncomingKeys(SessionContext context);


  protected abstract Compressor createCiphers(SessionContext context);


  protected abstract Compressor createIncomingCiphers(SessionContext context);


  /**
   * Derives key material of the given length from the session hashes, the given code and the signature.
   */
  protected byte[] deriveBytes(SessionContext context, int length, char code) {
    // The shared stream is reset first so bytes from an earlier call are not mixed in.
    ByteStream stream = (ByteStream) context.getOption(CONTEXT_KEY);
    stream.reset();
    stream.writeBytes((byte[]) (byte[]) context.getOption(CLIENT_HASH_KEY));
    stream.writeBytes((byte[]) (byte[]) context.getOption(SERVER_HASH_KEY));
    stream.writeByte((byte) code);
    stream.writeBytes((byte[]) (byte[]) context.getOption(SIGNATURE_KEY));
    byte[] derived = stream.toByteArray();
    // Example: if the stream yields 20 bytes and 32 are asked for, expandBytes lengthens the
    // material and its first 32 bytes are returned; with 16 asked for, the first 16 of the 20.
    if (derived.length < length) {
      derived = expandBytes(context, length, derived);
    }
    byte[] result = new byte[length];
    System.arraycopy(derived, 0, result, 0, result.length);
    return result;
  }


  /**
   * Extends the given key material by hashing the bytes gathered so far until the length is reached.
   */
  protected byte[] expandBytes(SessionContext context, int length, byte[] initial) {
    // Each round writes both hashes plus everything gathered so far and appends what the stream
    // yields; with 20 initial bytes, 20 per round and length 50, output grows 20, 40, 60 and the
    // caller keeps 50.
    ByteStream stream = (ByteStream) context.getOption(CONTEXT_KEY);
    stream.reset();
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    try {
      output.write(initial);
      while (output.size() < length) {
        stream.reset();
        stream.writeBytes((byte[]) (byte[]) context.getOption(CLIENT_HASH_KEY));
        stream.writeBytes((byte[]) (byte[]) context.getOption(SERVER_HASH_KEY));
        stream.writeBytes(output.toByteArray());
        output.write(stream.toByteArray());
      }
      return output.toByteArray();
    } catch (Exception ex) {
      // OutputStream.write(byte[]) declares IOException, so it is wrapped to keep this method free
      // of checked exceptions.
      throw new RuntimeException(ex);
    }
  }


  static {
    // Every option key and MESSAGES entry passes through toXorChars then decodeText; MESSAGES is
    // assigned only after all 27 slots are filled.
    String[] s = new String[27];
    REQUEST_OPTION_KEY = decodeText(toXorChars(""));
    SIGNATURE_KEY = decodeText(toXorChars(""));
    SECOND_HANDLER_KEY = decodeText(toXorChars(""));
    HANDSHAKE_ACTIVE_KEY = decodeText(toXorChars(""));
    CLIENT_HASH_KEY = decodeText(toXorChars(""));
    RESPONSE_OPTION_KEY = decodeText(toXorChars(""));
    PENDING_REQUEST_KEY = decodeText(toXorChars(""));
    SEQUENCE_KEY = decodeText(toXorChars(""));
    TIMESTAMP_KEY = decodeText(toXorChars(""));
    HASH_KEY = decodeText(toXorChars(""));
    SESSION_KEY = decodeText(toXorChars(""));
    COUNTER_KEY = decodeText(toXorChars(""));
    AUTH_STATE_KEY = decodeText(toXorChars(""));
    NONCE_KEY = decodeText(toXorChars(""));
    MAC_KEY = decodeText(toXorChars(""));
    FIRST_HANDLER_KEY = decodeText(toXorChars(""));
    PENDING_EVENT_KEY = decodeText(toXorChars(""));
    CONTEXT_KEY = decodeText(toXorChars(""));
    SERVER_HASH_KEY = decodeText(toXorChars(""));
    CIPHER_STATE_KEY = decodeText(toXorChars(""));
    s[0] = decodeText(toXorChars(""));
    s[1] = decodeText(toXorChars(""));
    s[2] = decodeText(toXorChars(""));
    s[3] = decodeText(toXorChars(""));
    s[4] = decodeText(toXorChars(""));
    s[5] = decodeText(toXorChars(""));
    s[6] = decodeText(toXorChars(""));
    s[7] = decodeText(toXorChars(""));
    s[8] = decodeText(toXorChars(""));
    s[9] = decodeText(toXorChars(""));
    s[10] = decodeText(toXorChars(""));
    s[11] = decodeText(toXorChars(""));
    s[12] = decodeText(toXorChars(""));
    s[13] = decodeText(toXorChars(""));
    s[14] = decodeText(toXorChars(""));
    s[15] = decodeText(toXorChars(""));
    s[16] = decodeText(toXorChars(""));
    s[17] = decodeText(toXorChars(""));
    s[18] = decodeText(toXorChars(""));
    s[19] = decodeText(toXorChars(""));
    s[20] = decodeText(toXorChars(""));
    s[21] = decodeText(toXorChars(""));
    s[22] = decodeText(toXorChars(""));
    s[23] = decodeText(toXorChars(""));
    s[24] = decodeText(toXorChars(""));
    s[25] = decodeText(toXorChars(""));
    s[26] = decodeText(toXorChars(""));
    MESSAGES = s;
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the cause
   * kept, so bindTypes needs no try block.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }



  /**
   * Each field stays null until bindTypes first loads its class.
   */
  static Class cachedClass1;
  static Class cachedClass2;
  static Class cachedClass3;
  static Class cachedClass4;
  static Class cachedClass5;
  static Class cachedClass6;
  static Class cachedClass7;
  static Class cachedClass8;
  static Class cachedClass9;
  static Class cachedClass10;
  static Class cachedClass11;
  static Class cachedClass12;
  static Class cachedClass13;
  static Class cachedClass14;
  static Class cachedClass15;

  /**
   * Only a one-character input is changed, by XOR with 'J'; longer input is returned as its plain
   * char array.
   */
  private static char[] toXorChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      char[] target = chars;
      target[0] ^= 'J';
    }

    return chars;
  }

  /**
   * XORs each character in place with a key picked by its index modulo 5, so index 7 uses the case
   * 2 key; interning makes equal results the same String object.
   */
  private static String decodeText(char[] chars) {
    char[] result = chars;
    int length = chars.length;
    int index = 0;

    while(length > index) {
      char current = result[index];
      short key;
      switch(index % 5) {
      case 0:
        key = 22;
        break;
      case 1:
        key = 82;
        break;
      case 2:
        key = 117;
        break;
      case 3:
        key = 40;
        break;
      default:
        key = 74;
      }

      current = (char)(current ^ key);
      result[index] = current;
      ++index;
    }

    return (new String(result)).intern();
  }

}
