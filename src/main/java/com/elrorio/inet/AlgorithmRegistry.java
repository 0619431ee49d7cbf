package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Provides a registry of named algorithms, ciphers, MACs, protocols, languages and aliases.
 */
public class AlgorithmRegistry {

  /**
   * Name of registry instance.
   */
  private String name;

  /**
   * Target algorithm name of the zero-length cipher and MAC entries.
   */
  private static final String defaultAlgorithm = unscramble(prepareKey(""));

  /**
   * Separator character.
   */
  private static final char SEPARATOR = '/';

  /**
   * Stores algorithm classes by name; offered as compression algorithms in the proposal.
   */
  private Map kexAlgorithms;

  /**
   * Selected
   */
  private String selectedKex;

  /**
   * Stores the MAC algorithms.
   */
  private Map macSpecs;

  /**
   * Selected MAC algorithm.
   */
  private String selectedMac;

  /**
   * Stores cipher specifications.
   */
  private Map cipherSpecs;

  /**
   * The selected cipher.
   */
  private String selectedCipher;

  /**
   * Stores protocol classes; offered as key exchange algorithms in the proposal.
   */
  private Map protocolTypes;

  /**
   * The selected protocol.
   */
  private String selectedProtocol;

  /**
   * Stores algorithm classes by name; offered as server host key algorithms in the proposal.
   */
  private Map compressions;

  /**
   * Stores the first selected compression algorithm.
   */
  private String selectedCompression;

  /**
   * Stores the supported languages
   */
  private Set languages;

  /**
   * The selected language.
   */
  private String selectedLanguage;

  /**
   * Maps alias names to compression names.
   */
  private Map aliases;

  /**
   * Constructs a Registry instance with default values.
   */
  public AlgorithmRegistry() {
    this(null);
  }

  /**
   * Constructs a Registry instance with specified name;
   *
   * @param baseName registry name
   */
  public AlgorithmRegistry(String baseName) {
    name = baseName;
    kexAlgorithms = Collections.synchronizedMap(new HashMap());
    macSpecs = Collections.synchronizedMap(new HashMap());
    cipherSpecs = Collections.synchronizedMap(new HashMap());
    protocolTypes = Collections.synchronizedMap(new HashMap());
    compressions = Collections.synchronizedMap(new HashMap());
    languages = Collections.synchronizedSet(new HashSet());
    aliases = Collections.synchronizedMap(new HashMap());
    /*
    * Preparing the default supported items.
    */
    addProtocol(messages[6], cachedSpecClass == null ? cachedSpecClass = loadClass(messages[15]) : cachedSpecClass);
    addKexAlgorithm(messages[25], cachedKeyClass == null ? cachedKeyClass = loadClass(messages[12]) : cachedKeyClass);
    addKexAlgorithm(messages[21], cachedCipherClass == null ? cachedCipherClass = loadClass(messages[13]) : cachedCipherClass);
    addCipherSpec(messages[7], messages[20], 16);
    addCipherSpec(messages[19], messages[22], 24);
    addCipherSpec(messages[25], defaultAlgorithm, 0);
    addMacSpec(messages[9], messages[8], 16);
    addMacSpec(messages[17], messages[24], 20);
    addMacSpec(messages[25], defaultAlgorithm, 0);
    addCompression(messages[23], cachedCompressionClass == null ? cachedCompressionClass = loadClass(messages[14]) : cachedCompressionClass);
    addCompression(messages[16], cachedLanguageClass == null ? cachedLanguageClass = loadClass(messages[10]) : cachedLanguageClass);
    addAlias(messages[18], messages[23]);
    addAlias(messages[11], messages[16]);
  }

  /**
   * Returns the registry name.
   *
   * @return registry name
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the registry name.
   *
   * @param value value to set
   */
  public void setName(String value) {
    name = value;
  }

  /**
   * Registers a new KEX algorithm under a specified unique name.
   *
   * @param name unique identifier of algorithm
   * @param cnum class implementing <code>Codec2</code>
   */
  public void addKexAlgorithm(String name, Class cnum) {
    Assert.notNull(name);
    Assert.notNull(cnum);
    kexAlgorithms.put(name, cnum);
    if (selectedKex == null)
      setKexAlgorithm(name);
  }

  /**
   * Removes the specified KEX algorithm from the registry.
   *
   * @param name unique identifier of algorithm
   */
  public void removeKexAlgorithm(String name) {
    Assert.notNull(name);
    kexAlgorithms.remove(name);
  }

  /**
   * Verifies that specified algorithm supported by this registry.
   *
   * @param name unique identifier of algorithm
   * @return true if algorithm is supported, otherwise false
   */
  public boolean hasKexAlgorithm(String name) {
    Assert.notNull(name);
    return kexAlgorithms.containsKey(name);
  }

  /**
   * Creates the instance of <code>Codec2</code> that associated with
   * specified name and initialize it in relevance to <code>mode</code>.
   *
   * @param name unique identifier of algorithm
   * @param mode instance mode
   * @return created instance
   * @throws WrappedException on instance creation exceptions
   */
  public Codec2 createKexAlgorithm(String name, int mode) throws WrappedException {
    Assert.isTrue(hasKexAlgorithm(name), messages[4].concat(name));
    Class algorithm = (Class) kexAlgorithms.get(name);
    try {
      Codec2 result = (Codec2) algorithm.newInstance();
      result.setMode(mode);
      return result;
    }
    catch (Exception exception) {
      throw new WrappedException(exception);
    }
  }

  /**
   * Returns the actually getting used KEX algorithm.
   *
   * @return KEX algorithm name
   */
  public String getKexAlgorithm() {
    return selectedKex;
  }

  /**
   * Sets an actually getting used KEX algorithm.
   *
   * @param name unique identifier of algorithm
   */
  public void setKexAlgorithm(String name) {
    Assert.isTrue(hasKexAlgorithm(name), messages[4].concat(name));
    selectedKex = name;
  }

  /**
   * Returns list of supported KEX algorithms.
   *
   * @return KEX algorithm names as token list
   */
  public TokenList getKexAlgorithmNames() {
    Set keys = kexAlgorithms.keySet();
    String[] names = (String[]) (String[]) keys.toArray(new String[keys.size()]);
    promoteName(selectedKex, names);
    return new TokenList(names);
  }

  /**
   * Registers new a MAC specification.
   *
   * @param name           unique identifier of algorithm
   * @param macName        target MAC name
   * @param outputLength   MAC output length in bytes
   */
  public void addMacSpec(String name, String macName, int outputLength) {
    Assert.notNull(name);
    Assert.notNull(macName);
    Assert.greaterOrEqual(outputLength, 0L, messages[26].concat(String.valueOf(outputLength)));
    macSpecs.put(name, new MacSpec(this, macName, outputLength));
    if (selectedMac == null)
      setMac(name);
  }

  /**
   * Unregisters a MAC specification.
   *
   * @param name unique identifier of algorithm
   */
  public void removeMacSpec(String name) {
    Assert.notNull(name);
    macSpecs.remove(name);
  }

  /**
   * Verifies that the registry contains the MAC algorithm with specified name.
   *
   * @param name unique identifier of algorithm
   * @return true if MAC supported, otherwise false
   */
  public boolean hasMacSpec(String name) {
    Assert.notNull(name);
    return macSpecs.containsKey(name);
  }

  /**
   * Creates instance of the <code>Mac</code> with specified name, initialized
   * with the given secret key.
   *
   * @param name    unique identifier of algorithm
   * @param keyName secret key bytes
   * @return new instance
   * @throws WrappedException on instance creation exceptions
   */
  public Mac createMac(String name, byte[] keyName) throws WrappedException {
    Assert.isTrue(hasMacSpec(name), messages[0].concat(name));
    MacSpec spec = (MacSpec) macSpecs.get(name);
    return spec.createMac(keyName);
  }

  /**
   * Returns the MAC specification byte length.
   *
   * @return specification length
   */
  public int getMacLength(String name) {
    Assert.isTrue(hasMacSpec(name), messages[0].concat(name));
    MacSpec spec = (MacSpec) macSpecs.get(name);
    return spec.keyLength;
  }

  /**
   * Returns actually getting used MAC algorithm.
   *
   * @return MAC algorithm name.
   */
  public String getMac() {
    return selectedMac;
  }

  /**
   * Sets an actually getting used MAC algorithm.
   *
   * @param name unique identifier of algorithm
   */
  public void setMac(String name) {
    Assert.isTrue(hasMacSpec(name), messages[0].concat(name));
    selectedMac = name;
  }

  /**
   * Returns list of supported MAC algorithms.
   *
   * @return algorithm names as token list
   */
  public TokenList getMacNames() {
    Set keys = macSpecs.keySet();
    String[] names = (String[]) (String[]) keys.toArray(new String[keys.size()]);
    promoteName(selectedMac, names);
    return new TokenList(names);
  }

  /**
   * Registers new a cipher specification.
   *
   * @param name   unique identifier of algorithm
   * @param cipher target cipher
   * @param keyLen length of key
   */
  public void addCipherSpec(String name, String cipher, int keyLen) {
    Assert.notNull(name);
    Assert.notNull(cipher);
    Assert.greaterOrEqual(keyLen, 0L, messages[26].concat(String.valueOf(keyLen)));
    cipherSpecs.put(name, new CipherSpec(this, cipher, keyLen));
    if (selectedCipher == null)
      setCipher(name);
  }

  /**
   * Unregisters the specified cipher from registry.
   *
   * @param name unique identifier of algorithm
   */
  public void removeCipherSpec(String name) {
    Assert.notNull(name);
    cipherSpecs.remove(name);
    if (name.equals(selectedCipher))
      selectFirstCipher();
  }

  /**
   * Verifies that registry contains the cipher with specified name.
   *
   * @param name unique identifier of algorithm
   * @return true if cipher supported, otherwise false
   */
  public boolean hasCipherSpec(String name) {
    Assert.notNull(name);
    return cipherSpecs.containsKey(name);
  }

  /**
   * Creates specified cipher and initializes it with the given secret key and IV.
   *
   * @param name    unique identifier of algorithm
   * @param keyName secret key bytes
   * @param iv      initialization vector
   * @param mode    encrypt or decrypt mode
   * @return new cipher instance
   * @throws WrappedException on instance creation exceptions
   */
  public Cipher createCipher(String name, byte[] keyName, byte[] iv, int mode) throws WrappedException {
    Assert.isTrue(hasCipherSpec(name), messages[3].concat(name));
    CipherSpec spec = (CipherSpec) cipherSpecs.get(name);
    return spec.createCipher(keyName, iv, mode);
  }

  /**
   * Returns the cipher's key length.
   *
   * @param name unique cipher name
   * @return key length
   */
  public int getCipherKeyLength(String name) {
    Assert.isTrue(hasCipherSpec(name), messages[3].concat(name));
    CipherSpec spec = (CipherSpec) cipherSpecs.get(name);
    return spec.mode;
  }

  /**
   * Returns the cipher's IV byte length.
   *
   * @param name unique cipher name
   * @return IV byte length
   */
  public int getCipherIvLength(String name) {
    Assert.isTrue(hasCipherSpec(name), messages[3].concat(name));
    CipherSpec spec = (CipherSpec) cipherSpecs.get(name);
    return spec.blockSize;
  }

  /**
   * Returns actually getting used cipher.
   *
   * @return cipher name
   */
  public String getCipher() {
    return selectedCipher;
  }

  /**
   * Sets an actually getting used cipher.
   *
   * @param name unique identifier of algorithm
   */
  public void setCipher(String name) {
    Assert.isTrue(hasCipherSpec(name), messages[3].concat(name));
    selectedCipher = name;
  }

  /**
   * Returns list of supported cipher names.
   *
   * @return names as token list
   */
  public TokenList getCipherNames() {
    Set keys = cipherSpecs.keySet();
    String[] names = (String[]) (String[]) keys.toArray(new String[keys.size()]);
    promoteName(selectedCipher, names);
    return new TokenList(names);
  }

  /**
   * Adds a protocol to registry.
   *
   * @param name unique identifier of algorithm
   * @param cnum class of the <code>AbstractKeyExchange</code> subject
   */
  public void addProtocol(String name, Class cnum) {
    Assert.notNull(name);
    Assert.notNull(cnum);
    protocolTypes.put(name, cnum);
    if (selectedProtocol == null)
      setProtocol(name);
  }

  /**
   * Removes the specified protocol type.
   *
   * @param name protocol name
   */
  public void removeProtocol(String name) {
    Assert.notNull(name);
    protocolTypes.remove(name);
  }

  /**
   * Verifies that registry contains the protocol with specified name.
   *
   * @param name unique identifier of protocol
   * @return true if protocol supported, otherwise false
   */
  public boolean hasProtocol(String name) {
    Assert.notNull(name);
    return protocolTypes.containsKey(name);
  }

  /**
   * Creates instance of target protocol.
   *
   * @param name    unique identifier of protocol
   * @param channel channel passed to the protocol constructor
   * @return instance
   * @throws WrappedException on instance creation exceptions
   */
  public AbstractKeyExchange createProtocol(String name, SecureChannel channel) throws WrappedException {
    Assert.isTrue(hasProtocol(name), messages[2].concat(name));
    Class protType = (Class) protocolTypes.get(name);
    Class[] params = {cachedProtocolClass == null ? cachedProtocolClass = loadClass(messages[27]) : cachedProtocolClass};
    try {
      Constructor c = protType.getConstructor(params);
      Object[] args = {channel};
      return (AbstractKeyExchange) c.newInstance(args);
    }
    catch (Exception exception) {
      throw new WrappedException(exception);
    }
  }

  /**
   * Returns actually getting used protocol.
   *
   * @return protocol name
   */
  public String getProtocol() {
    return selectedProtocol;
  }

  /**
   * Sets the actually getting used protocol.
   *
   * @param name unique identifier of protocol
   */
  public void setProtocol(String name) {
    Assert.isTrue(hasProtocol(name), messages[2].concat(name));
    selectedProtocol = name;
  }

  /**
   * Returns a list of supported protocol names.
   *
   * @return names as token list
   */
  public TokenList getProtocolNames() {
    Set keys = protocolTypes.keySet();
    String[] names = (String[]) (String[]) keys.toArray(new String[keys.size()]);
    promoteName(selectedProtocol, names);
    return new TokenList(names);
  }

  /**
   * Registers new compression  supported by this registry under
   * the specified name.
   *
   * @param name unique identifier of compression
   * @param cnum subject class of the <code>KeyAlgorithm</code> interface
   */
  public void addCompression(String name, Class cnum) {
    Assert.notNull(name);
    Assert.notNull(cnum);
    compressions.put(name, cnum);
    if (selectedCompression == null)
      selectedCompression = name;
  }

  /**
   * Removes the specified compression by its unique name.
   *
   * @param name unique identifier of compression
   */
  public void removeCompression(String name) {
    Assert.notNull(name);
    compressions.remove(name);
  }

  /**
   * Determines the registry contains compression with the specified name.
   *
   * @param name unique identifier of compression
   * @return true if compression supported, otherwise false
   */
  public boolean hasCompression(String name) {
    Assert.notNull(name);
    return compressions.containsKey(name);
  }

  /**
   * Returns the instance of compression from the registry by its name.
   *
   * @param name unique identifier of compression
   * @return instance
   * @throws WrappedException on instance creation exceptions
   */
  public KeyAlgorithm createCompression(String name) throws WrappedException {
    Assert.isTrue(hasCompression(name), messages[5].concat(name));
    Class algorithm = (Class) compressions.get(name);
    try {
      return (KeyAlgorithm) algorithm.newInstance();
    }
    catch (Exception exception) {
      throw new WrappedException(exception);
    }
  }

  /**
   * Sets actually getting used compression.
   *
   * @param name unique compression name
   */
  public void setCompression(String name) {
    Assert.isTrue(hasCompression(name), messages[5].concat(name));
    selectedCompression = name;
  }

  /**
   * Return name of actually getting used compression.
   *
   * @return compression name
   */
  public String getCompression() {
    return selectedCompression;
  }

  /**
   * Returns list of compressions.
   *
   * @return names as token list
   */
  public TokenList getCompressionNames() {
    Set keys = compressions.keySet();
    String[] names = (String[]) (String[]) keys.toArray(new String[keys.size()]);
    promoteName(selectedCompression, names);
    return new TokenList(names);
  }

  /**
   * Registers language by its unique name.
   *
   * @param name unique identifier of language
   */
  public void addLanguage(String name) {
    Assert.notNull(name);
    languages.add(name);
    if (selectedLanguage == null)
      setLanguage(name);
  }

  /**
   * Unregisters the specified language.
   *
   * @param name unique identifier of language
   */
  public void removeLanguage(String name) {
    Assert.notNull(name);
    languages.remove(name);
  }

  /**
   * Determines the specified language is being registered in registry.
   *
   * @param name unique identifier of language
   * @return true if language supported
   */
  public boolean hasLanguage(String name) {
    Assert.notNull(name);
    return languages.contains(name);
  }

  /**
   * @return actually getting used language
   */
  public String getLanguage() {
    return selectedLanguage;
  }

  /**
   * Sets actually getting used language.
   *
   * @param name unique identifier of language
   */
  public void setLanguage(String name) {
    Assert.isTrue(hasLanguage(name), messages[28].concat(name));
    selectedLanguage = name;
  }

  /**
   * Returns list of registered languages.
   *
   * @return names as token list
   */
  public TokenList getLanguageNames() {
    String[] names = (String[]) (String[]) languages.toArray(new String[languages.size()]);
    promoteName(selectedLanguage, names);
    return new TokenList(names);
  }

  /**
   * Registers compression name alias.
   *
   * @param name        unique identifier of alias
   * @param compression unique compression name
   */
  public void addAlias(String name, String compression) {
    Assert.notNull(name);
    Assert.notNull(compression);
    aliases.put(name, compression);
  }

  /**
   * Unregisters compression name alias.
   *
   * @param name compression name
   */
  public void removeAlias(String name) {
    Assert.notNull(name);
    aliases.remove(name);
  }

  /**
   * Determines that registry contains the specified compression name alias.
   *
   * @param name alias name
   * @return true if alias is registered, otherwise false
   */
  public boolean hasAlias(String name) {
    Assert.notNull(name);
    String compression = (String) aliases.get(name);
    return compression != null && hasCompression(compression);
  }

  /**
   * Creates compression instance represented by the specified alias instance.
   *
   * @param name alias name
   * @return compression implementation
   * @throws WrappedException on instance creation exceptions
   */
  public KeyAlgorithm createFromAlias(String name) throws WrappedException {
    Assert.isTrue(hasAlias(name), messages[1].concat(name));
    return createCompression((String) aliases.get(name));
  }

  /**
   * Builds a key exchange proposal with the current configuration.
   *
   * @return proposal
   */
  protected KeyExchangeInit buildProposal() {
    KeyExchangeInit result = new KeyExchangeInit();
    result.setKexAlgorithms(getProtocolNames());
    result.setServerHostKeyAlgorithms(getCompressionNames());
    result.setClientServerEncryptionAlgorithms(getCipherNames());
    result.setServerClientEncryptionAlgorithms(getCipherNames());
    result.setClientServerMacAlgorithms(getMacNames());
    result.setServerClientMacAlgorithms(getMacNames());
    result.setClientServerCompressionAlgorithms(getKexAlgorithmNames());
    result.setServerClientCompressionAlgorithms(getKexAlgorithmNames());
    result.setClientServerLnguages(getLanguageNames());
    result.setServerClientLanguages(getLanguageNames());
    return result;
  }

  /**
   * Selects the first registered cipher, or none if there is none left.
   */
  private void selectFirstCipher() {
    Set keys = cipherSpecs.keySet();
    String[] names = (String[]) (String[]) keys.toArray(new String[keys.size()]);
    if (names.length == 0)
      selectedCipher = null;
    else
      selectedCipher = names[0];
  }

  /**
   * Moves the specified name to the front, swapping it with the former first element.
   *
   * @param name   promotion item name
   * @param values promotion space
   */
  private void promoteName(String name, String[] values) {
    if (values.length == 0)
      return;
    if (name == null)
      return;
    String temp = values[0];
    values[0] = name;
    for (int i = 1; i < values.length; ++i)
      if (name.equals(values[i])) {
        values[i] = temp;
        break;
      }
  }

  static Class cachedSpecClass;

  static Class cachedKeyClass;

  static Class cachedCipherClass;

  static Class cachedCompressionClass;

  static Class cachedLanguageClass;

  static Class cachedProtocolClass;

  private static final String[] messages = new String[]{
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey("")),
      unscramble(prepareKey(""))};

  static Class loadClass(String type) {
    try {
      return Class.forName(type);
    }
    catch (ClassNotFoundException exception) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
    }
  }

  static String nameOf(AlgorithmRegistry instance) {
    return instance.name;
  }

  static String providerOf(AlgorithmRegistry instance) {
    return nameOf(instance);
  }

  private static char[] prepareKey(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x46;
    return chars;
  }

  private static String unscramble(char[] s) {
    for (int i = 0, length = s.length; i < length; i++)
      s[i] ^= ((i % 5)) == (0) ? 81 : ((i % 5)) == (1) ? 30 : ((i % 5)) == (2) ? 113 : ((i % 5)) == (3) ? 52 : 70;
    return new String(s).intern();
  }
}
