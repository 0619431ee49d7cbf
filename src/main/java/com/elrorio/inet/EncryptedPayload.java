package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EncryptedPayload {
    
    /**
     * Algorithm name marking material that is not encrypted.
     */
    public static final String NO_ENCRYPTION;
    
    private final String name;
    private final String algorithm;
    private final Map parameters;
    private final byte [] key;
    private final byte [] payload;
    private final byte [] iv;
    
    /**
     * 
     * @param name material name
     * @param algorithm encryption algorithm
     * @param parameters material parameters
     * @param key key
     * @param payload payload
     * @param iv initialization vector
     */
    public EncryptedPayload(String name, String algorithm, Map parameters, byte [] key, byte [] payload, byte [] iv) {
        boolean flag = GlobalFlags.debugMode;
        Assert.notNull(name);
        Assert.notNull(algorithm);
        Assert.notNull(parameters);
        Assert.notNull(key);
        Assert.notNull(payload);
        Assert.notNull(iv);
        
        this.name = name;
        this.algorithm = algorithm;
        this.parameters = new HashMap(parameters);
        this.key = (byte [])key.clone();
        this.payload = (byte [])payload.clone();
        this.iv = (byte [])iv.clone();
        if (flag) {
            Event.handledCount++;
        }
    }
    
    /**
     * Getter of name
     * @return name.
     */
    public String getName() {
        return  name;
    }
    
    /**
     * Is encrypted material info
     * @return true if encrypted.
     */
    public boolean isEncrypted() {
        return  !algorithm.equalsIgnoreCase(NO_ENCRYPTION);
    }
    
    /**
     * Read algorithm
     * @return algorithm
     */
    public String getAlgorithm() {
        return  algorithm;
    }
    
    /**
     * Read parameter of material
     * @param name parameter name
     * @return parameter material
     */
    public String getParameter(String name) {
        return  (String)parameters.get(name);
    }
    
    /**
     * Return iterator of names parameters of material
     * @return iterator name of params
     */
    public Iterator parameterNames() {
        return  parameters.keySet().iterator();
    }
    
    /**
     * Return key of material
     * @return returns (byte []) key
     */
    public byte [] getKey() {
        return  (byte [])key.clone();
    }
    
    /**
     * Getter of payload material
     * @return payload material
     */
    public byte [] getPayload() {
        return  (byte [])payload.clone();
    }
    
    /**
     * Getter of initialization vector
     * @return iv
     */
    public byte [] getIv() {
        return  (byte [])iv.clone();
    }
    
    /**
     * Decrypt material 
     * @param cipherRegistry cipher registry
     * @param cryptoKeyProvider key provider
     * @return EncryptedPayload object
     * @throws ProtocolException2 on decryption failure
     */
    public EncryptedPayload decrypt(CipherRegistry cipherRegistry, CryptoKeyProvider cryptoKeyProvider) throws ProtocolException2 {
        Assert.notNull(cipherRegistry);
        Assert.notNull(cryptoKeyProvider);
        
        if (!isEncrypted()) {
            return  this;
        }
        
        try {
            byte [] decrypted = cipherRegistry.createDecryptCipher(algorithm, cryptoKeyProvider).doFinal(payload);
            return  new EncryptedPayload(name, NO_ENCRYPTION, parameters, key, decrypted, iv);
        } catch (Exception e) {
            throw  new ProtocolException2(e.getMessage());
        }
    }
    
    /**
     * Crypt material
     * @param algorithm encryption algorithm
     * @param cipherRegistry cipher registry
     * @param cryptoKeyProvider key provider
     * @return EncryptedPayload object
     * @throws ProtocolException2 on encryption failure
     */
    public EncryptedPayload encryptWith(String algorithm, CipherRegistry cipherRegistry, CryptoKeyProvider cryptoKeyProvider) throws ProtocolException2 {
        boolean flag = GlobalFlags.debugMode;
        Assert.isValidString(algorithm);
        Assert.notNull(cipherRegistry);
        Assert.notNull(cryptoKeyProvider);
        
        EncryptedPayload encryptedPayload;
        try {
            byte [] encrypted = cipherRegistry.createEncryptCipher(algorithm, cryptoKeyProvider).doFinal(payload);
            encryptedPayload = new EncryptedPayload(name, algorithm, parameters, key, encrypted, iv);
        } catch (Exception e) {
            throw  new ProtocolException2(e.getMessage());
        }
        if (Event.handledCount != 0) {
            GlobalFlags.debugMode = !flag;
        }
        return  encryptedPayload;
    }
    private static java.lang.String decodeString(final char[] enc) {
        final int size = (enc).length;
        final char[] chars = enc;
        for (int i = 0; i < size; i++) {char c = chars[i];
            {
                char[] dest = chars;
                int offset = i;
                char ch = c;
                int key = 0;
                switch (i % 5) {
                    case 0:
                        key = 0x18;
                        break;
                    case 1:
                        key = 0x47;
                        break;
                    case 2:
                        key = 0x6a;
                        break;
                    case 3:
                        key = 0x2b;
                        break;
                    default:
                        key = 0x14;
                }
                dest[offset] = (char)(ch ^ key);
            }
        }
        return new java.lang.String(chars).intern();
    }
    private static char[] decodeChars(final java.lang.String enc) {
        final char[] chars = enc.toCharArray();
        final int len = chars.length;
        if (len == 1) {
            chars[0] ^= 0x14;
        }
        return chars;
    }
    static {
        NO_ENCRYPTION = decodeString(decodeChars(""));
    }
}
