/*
 * Message that carries a certificate map, a public key map, a key pair map and a PGP key ring
 * store. Outgoing instances get a fresh id from a GetIdRequest. The assembler's restore calls the
 * constructor directly with the id it received. accept dispatches to a SetKeystoreMsg$Handler.
 * getName and getParametersString take their text from a two-element strings array that xorChars
 * and decode build at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.PgpKeyRingStore;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class SetKeystoreMsg extends ManagerMsg
{
    private final CertificateMap certificates;
    private final PublicKeyMap publicKeys;
    private final KeyPairMap keyPairs;
    private final PgpKeyRingStore pgpKeys;

    public static SetKeystoreMsg createOutgoing(SessionContext sessionContext, CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, PgpKeyRingStore pgpKeys)
    {
        // Obtains a new id by firing a GetIdRequest on the same session context and reading its
        // id; restored messages skip this and keep their received id.
        return new SetKeystoreMsg(sessionContext, new GetIdRequest(sessionContext).fire().getId(), certificates, publicKeys, keyPairs, pgpKeys);
    }

    public SetKeystoreMsg(SessionContext sessionContext, long id, CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, PgpKeyRingStore pgpKeys)
    {
        super(sessionContext, id);
        
        // Every part goes through Assert.notNull before it is stored. The assembler's store calls
        // methods on all four parts, so a null part would fail there at the latest.
        Assert.notNull(certificates);
        this.certificates = certificates;
        Assert.notNull(publicKeys);
        this.publicKeys = publicKeys;
        Assert.notNull(keyPairs);
        this.keyPairs = keyPairs;
        Assert.notNull(pgpKeys);
        this.pgpKeys = pgpKeys;
    }

    /**
     * The getters return the stored instances themselves; changes made through them are visible to
     * anyone who later serializes this message.
     */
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
        return pgpKeys;
    }

    public String getName()
    {
        return strings[1];
    }

    public String getParametersString()
    {
        // The result is strings[0] followed by the id in decimal; for id 42, that is strings[0] +
        // "42".
        return new StringBuffer(strings[0])
                .append(id).toString();
    }

    /**
     * The cast throws ClassCastException unless the handler implements SetKeystoreMsg$Handler.
     */
    protected void accept(EventHandler evtHandler)
    {
        ((SetKeystoreMsg$Handler)evtHandler).handle(this);
    }

    // cached message class, resolved lazily by the assembler
    static Class keystoreMsgClass;
    /**
     * Built at class load: getParametersString uses index 0 as its prefix, and getName returns
     * index 1.
     */
    private final static String[] strings = new String[] { decode(xorChars("")), decode(xorChars(""))};
    
    
    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the
     * cause, so the assembler's getMessageClass need not declare it.
     */
    static Class classForName(final String f) {
    	      try { return Class.forName(f); }
    	      catch (final ClassNotFoundException e) {
    	         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    	      }
    	   }
    	   
    	/**
    	 * Only a one-character array is changed, XORed with 0x44; arrays of other lengths come
    	 * back unchanged.
    	 */
    	private static char[] xorChars(final String s) {
    	      final char[] chars = s.toCharArray();
    	      if (chars.length == 1) {
    	         chars[0] ^= 0x44;
    	      }
    	      return chars;
    	   }
          
    // decodes the obfuscated string constants
    private static String decode(final char[] chars) {
     final int len = chars.length;
     // Keys cycle by index mod 5 through 105, 33, 61, 26, 68; for example, index 5 uses 105 again.
     for (int i = 0; i < len; i++) {
      switch (i % 5) {
       case 0:
        chars[i] ^= 105;
        break;
       case 1:
        chars[i] ^= 33;
        break;
       case 2:
        chars[i] ^= 61;
        break;
       case 3:
        chars[i] ^= 26;
        break;
       default:
        chars[i] ^= 68;
      }
      }
      return new String(chars).intern();
      }
      }
