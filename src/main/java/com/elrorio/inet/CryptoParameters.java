/*
 * Holds a cipher name, the servicesManager string and two sizes that must be positive. It builds
 * encrypting or decrypting BlockCipher instances from the name and string through SymmetricCipher.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public final class CryptoParameters
    implements ExchangeScheme
{
    private final String host;
    private final String name;
    private final int port;
    private final int keyLength;
    private static final String lookupStrings = decryptString(decryptChars(""));

    private static char[] decryptChars(String value0) {
        char[] value = value0.toCharArray();
        if (value.length == 1) {
            value[0] ^= 0x33;
        }
        return value;
    }

    private static String decryptString(char[] value) {
        for (int i = 0, _bound = value.length; i < _bound; i++) {
            value[i] ^= (char) i % 5 == 0 ? 120 : (char) i % 5 == 1 ? 19 :
                    (char) i % 5 == 2 ? 90 : (char) i % 5 == 3 ? 115 : 51;
            _bound = value.length;
        }
        return new String(value).intern();
    }

    /**
     * Assert checks that algorithmName is a valid string and that both sizes are greater than zero
     * before they are stored. servicesManager is stored without a check. keyLength goes into the
     * port field and blockSize into the keyLength field, and the getters read them back from those
     * fields.
     */
    public CryptoParameters(String algorithmName, String servicesManager, int keyLength, int blockSize)
    {
        host = servicesManager;
        Assert.isValidString(algorithmName);
        name = algorithmName;
        Assert.greater(keyLength, 0, lookupStrings);
        port = keyLength;
        Assert.greater(blockSize, 0, lookupStrings);
        this.keyLength = blockSize;
    }

    public int getKeySize()
    {
        return port;
    }

    public int getBlockSize()
    {
        return keyLength;
    }

    /**
     * derive builds an encryptor and derivePublic builds a decryptor. Both use the same name,
     * host, key and iv.
     */
    public BlockCipher derive(byte key[], byte iv[])
    {
        return SymmetricCipher.createEncryptor(name, host, key, iv);
    }

    public BlockCipher derivePublic(byte key[], byte iv[])
    {
        return SymmetricCipher.createDecryptor(name, host, key, iv);
    }
}
