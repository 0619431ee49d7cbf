/*
 * Defines a message that carries four collections of key material: a certificate map, a public key
 * map, a key pair map and a PGP key ring store. It also carries its session and id. The
 * constructor rejects a null for any of the four and keeps the objects it is given. The getters
 * return those same objects, which KeystoreMsg$Assembler.store encodes in the order certificates,
 * public keys, key pairs, PGP keys. accept casts the handler to KeystoreMsg$Handler. messageClass
 * is the cache that the assembler fills through loadClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.PgpKeyRingStore;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeystoreMsg extends ManagerMsg
{

    /**
     * The four final fields hold the caller's objects, not copies. Changes made to those objects
     * stay visible through the getters.
     */
    private final CertificateMap certificates;
    private final PublicKeyMap publicKeys;
    private final KeyPairMap keyPairs;
    private final PgpKeyRingStore pgpKeys;

    // Lazily resolved class reference, cached for the assembler
    static Class messageClass;

    private static final String[] strings = {
        decode(prepare("")),
        decode(prepare(""))
    };

    /**
     * Each argument is checked just before its field is assigned. A null therefore stops
     * construction at the first field that fails, and no instance exists with a null field.
     */
    public KeystoreMsg(SessionContext sessionContext, long id, CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, PgpKeyRingStore pgpKeys)
    {
        super(sessionContext, id);
        Assert.notNull(certificates);
        this.certificates = certificates;
        Assert.notNull(publicKeys);
        this.publicKeys = publicKeys;
        Assert.notNull(keyPairs);
        this.keyPairs = keyPairs;
        Assert.notNull(pgpKeys);
        this.pgpKeys = pgpKeys;
    }

    public CertificateMap getCertificates()
    {
        return certificates;
    }

    public PublicKeyMap getPublicKeys()
    {
        return publicKeys;
    }

    public KeyPairMap getKeyPairs()
    {
        return keyPairs;
    }

    public PgpKeyRingStore getPgpKeys()
    {
        // Returns the held store, which the assembler's store writes directly with pgpKeys.write.
        return pgpKeys;
    }

    public String getName()
    {
        // getName uses strings[0] and the parameter string uses strings[1].
        return strings[0];
    }

    public String getParametersString()
    {
        // Appends the decimal text of the inherited id to strings[1].
        return (new StringBuffer()).append(strings[1]).append(id).toString();
    }

    protected void accept(EventHandler eventHandler)
    {
        ((KeystoreMsg$Handler)eventHandler).handle(this);
    }

    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The ClassNotFoundException is attached as the cause of the NoClassDefFoundError that
            // is thrown.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XOR-masked string constants
    private static char[] prepare(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    private static String decode(char[] chars)
    {
        // Keys cycle by index mod 5. For example, index 9 gives 9 % 5 = 4 and uses the default
        // case.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
