/*
 * Turns a keystore-update message into a byte stream and back as four separate byte blocks:
 * certificates, public keys, key pairs and PGP key rings, in that order. store renders each part
 * into one reused in-memory buffer and hands the buffer's bytes to ByteBlock.writeBytes. restore
 * reads the four blocks back with ByteBlock.readBytes in the same order, so the sequence in store
 * and restore must stay identical. getMessageClass resolves the message class by name once and
 * caches it in a static field of SetKeystoreMsg.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.PgpKeyRingStore;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.keystore.CertificateMapAssembler;
import com.elrorio.util.keystore.KeyPairMapAssembler;
import com.elrorio.util.keystore.PublicKeyMapAssembler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetKeystoreMsg$Assembler implements ManagerMsgAssembler
    {
        /**
         * Computed once at class load by running a literal through xorChars and then decode;
         * getMessageClass hands it to classForName.
         */
        private static final String className = decode(xorChars(""));

        public int getMessageType()
        {
            // Numeric tag reported for this message kind; the other assemblers in this package
            // report 133 and 9.
            return 15;
        }

        public Class getMessageClass()
        {
            // Resolved on the first call and cached in SetKeystoreMsg's package-level static; a
            // missing class surfaces as NoClassDefFoundError from classForName.
            if (SetKeystoreMsg.keystoreMsgClass == null) 
              SetKeystoreMsg.keystoreMsgClass = SetKeystoreMsg.classForName(className);
            return SetKeystoreMsg.keystoreMsgClass;
        }

        public void store(ManagerMsg message, OutputStream outputStream)
        throws IOException
        {
            SetKeystoreMsg msg = (SetKeystoreMsg)message;
            // store certificates
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Each part is rendered into bos first, so its bytes can be emitted as one block that
            // restore reads back whole with ByteBlock.readBytes.
            CertificateMapAssembler.write(msg.getCertificates(), bos);
            ByteBlock.writeBytes(bos.toByteArray(), outputStream);
            // store public keys
            bos.reset();
            PublicKeyMapAssembler.write(msg.getPublicKeys(), bos);
            ByteBlock.writeBytes(bos.toByteArray(), outputStream);
            // store key pairs
            bos.reset();
            KeyPairMapAssembler.write(msg.getKeyPairs(), bos);
            ByteBlock.writeBytes(bos.toByteArray(), outputStream);
            // store pgp keyrings
            bos.reset();
            // The PGP store writes itself instead of going through a map assembler, but it is
            // framed the same way.
            msg.getPgpKeys().write(bos);
            ByteBlock.writeBytes(bos.toByteArray(), outputStream);
            
        }

        /**
         * All four blocks are read before any is parsed, so each parser gets its own
         * ByteArrayInputStream and cannot consume bytes that belong to the next part.
         */
        public ManagerMsg restore(SessionContext sessionContext, long id, InputStream inputStream)
        throws IOException
        {
            // restore certificates
            final byte[] certificatesStream = ByteBlock.readBytes(inputStream);
            // restore public keys
            final byte[] publicKeysStream = ByteBlock.readBytes(inputStream);
            // restore key pairs
            final byte[] keyPairsStream = ByteBlock.readBytes(inputStream);
            // restore pgp keys
            final byte[] pgpKeysStream = ByteBlock.readBytes(inputStream);
            
            // The parsed parts go to the same constructor that createOutgoing uses, where each one
            // passes through Assert.notNull.
            return new SetKeystoreMsg(sessionContext, id,
                                                 CertificateMapAssembler.read(new ByteArrayInputStream(certificatesStream)),
                                                 PublicKeyMapAssembler.read(new ByteArrayInputStream(publicKeysStream)),
                                                 KeyPairMapAssembler.read(new ByteArrayInputStream(keyPairsStream)),
                                                 PgpKeyRingStore.read(new ByteArrayInputStream(pgpKeysStream)));
        }
        
    /**
     * Only a one-character array is changed, XORed with 26; arrays of any other length come back
     * unchanged. toCharArray returns a new array, so editing it in place leaves the input string
     * untouched.
     */
    private static char[] xorChars(final String s) {
     final char[] chars = s.toCharArray();
     if (chars.length == 1) {
      chars[0] ^= 26;
     }
     return chars;
    }
    
    // decodes the obfuscated string constants
    private static String decode(final char[] chars) {
     final int len = chars.length;
     // The XOR key for each character is chosen by index mod 5 from the cycle 57, 30, 77, 68, 26;
     // for example, index 7 gives 7 % 5 = 2, so that character is XORed with 77.
     for (int i = 0; i < len; i++) {
      switch (i % 5) {
       case 0:
        chars[i] ^= 57;
        break;
       case 1:
        chars[i] ^= 30;
        break;
       case 2:
        chars[i] ^= 77;
        break;
       case 3:
        chars[i] ^= 68;
        break;
       default:
        chars[i] ^= 26;
    }
    }
    // Interning makes equal results share one String instance.
    return new String(chars).intern();
    }
    }
