/*
 * Serializes KeystoreMsg, type 14, as four byte blocks in a fixed order: certificates, public
 * keys, key pairs, then PGP keys. store encodes each section into one reused ByteArrayOutputStream
 * and writes that buffer's bytes through ByteBlock.writeBytes. restore reads all four blocks with
 * ByteBlock.readBytes before decoding each one from its own ByteArrayInputStream. Blocks are
 * matched to sections only by position, so the order in store and in restore must stay the same.
 * getMessageClass resolves the class from className on first use and caches it in
 * KeystoreMsg.messageClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.PgpKeyRingStore;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateMapAssembler;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairMapAssembler;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyMapAssembler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KeystoreMsg$Assembler
    implements ManagerMsgAssembler
{

    private static final String className = decode(prepare(""));

    public KeystoreMsg$Assembler()
    {
    }

    public int getMessageType()
    {
        return 14;
    }

    public Class getMessageClass()
    {
        // Reuses the static field on KeystoreMsg, so this class and KeystoreMsg share one cached
        // value.
        return KeystoreMsg.messageClass != null ? KeystoreMsg.messageClass : (KeystoreMsg.messageClass = KeystoreMsg.loadClass(className));
    }

    public void store(ManagerMsg message, OutputStream stream)
        throws IOException
    {
        // A message of any other class fails with ClassCastException before anything is written.
        KeystoreMsg keystoreMsg = (KeystoreMsg)message;
        // A single buffer collects each section in turn, so its bytes can be written as one block.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        CertificateMapAssembler.write(keystoreMsg.getCertificates(), byteStream);
        ByteBlock.writeBytes(byteStream.toByteArray(), stream);
        // Each reset empties the buffer. Without it, the public key block would also contain the
        // certificate bytes, and each later block would repeat everything before it.
        byteStream.reset();
        PublicKeyMapAssembler.write(keystoreMsg.getPublicKeys(), byteStream);
        ByteBlock.writeBytes(byteStream.toByteArray(), stream);
        byteStream.reset();
        KeyPairMapAssembler.write(keystoreMsg.getKeyPairs(), byteStream);
        ByteBlock.writeBytes(byteStream.toByteArray(), stream);
        byteStream.reset();
        // The PGP store writes itself into the buffer instead of going through a separate
        // assembler. It is read back with the static PgpKeyRingStore.read.
        PgpKeyRingStore pgpKeys = keystoreMsg.getPgpKeys();
        pgpKeys.write(byteStream);
        // This is the last block, so the buffer is not reset afterwards.
        ByteBlock.writeBytes(byteStream.toByteArray(), stream);
    }

    public ManagerMsg restore(SessionContext sessionContext, long id, InputStream stream)
        throws IOException
    {
        // All four blocks are taken off the stream before any of them is decoded. A failure in one
        // section's decoder therefore happens only after the whole body has been consumed.
        byte certificatesBlock[] = ByteBlock.readBytes(stream);
        byte publicKeysBlock[] = ByteBlock.readBytes(stream);
        byte keyPairsBlock[] = ByteBlock.readBytes(stream);
        byte pgpKeysBlock[] = ByteBlock.readBytes(stream);
        // Each section is decoded from its own array, so a decoder that reads too little or too
        // much cannot move the start of the next section.
        CertificateMap certificates = CertificateMapAssembler.read(new ByteArrayInputStream(certificatesBlock));
        PublicKeyMap publicKeys = PublicKeyMapAssembler.read(new ByteArrayInputStream(publicKeysBlock));
        KeyPairMap keyPairs = KeyPairMapAssembler.read(new ByteArrayInputStream(keyPairsBlock));
        PgpKeyRingStore pgpKeys = PgpKeyRingStore.read((new ByteArrayInputStream(pgpKeysBlock)));
        // Any section that decodes to null is rejected by the constructor's Assert.notNull checks.
        return new KeystoreMsg(sessionContext, id, certificates, publicKeys, keyPairs, pgpKeys);
    }

    // XOR-masked string constants
    private static char[] prepare(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is XORed here.
            chars[0] ^= 0xb;
        }
        return chars;
    }

    private static String decode(char[] chars)
    {
        // Each char is XORed in place using the key for its index mod 5. For example, index 2 uses
        // the case 2 key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
