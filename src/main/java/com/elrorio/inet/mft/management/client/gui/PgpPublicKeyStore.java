/*
 * Stores and loads one public key as an ASCII-armored OpenPGP file using Bouncy Castle.
 * setPublicKey overwrites keyFile: when a private key is set, it writes a public key ring
 * generated from the key pair with identity as the user ID; otherwise it writes a bare public key
 * packet. getPublicKey reads the file back through PGPUtil's decoder stream and returns the first
 * encryption-capable key together with its creation time. toPgpAlgorithm maps Java key algorithm
 * names to OpenPGP algorithm numbers for both write paths. Failures in the read and write paths
 * are rethrown as IOException carrying only the original message.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;

public class PgpPublicKeyStore implements PublicKeyExporter, PublicKeyImporter
{

   /**
    * Must not be null, as enforced by setKeyFile; setPublicKey overwrites this file.
    */
   protected File keyFile;
   /**
    * Used as the user ID of the generated key ring, so it only matters when a private key is set.
    */
   protected String identity;
   /**
    * Selects the write format: when it is non-null a full key ring is written, and when it is null
    * only the bare public key is written.
    */
   protected PrivateKey privateKey;

   public PgpPublicKeyStore(File file, String s, PrivateKey privatekey) {
      setKeyFile(file);
      setIdentity(s);
      setPrivateKey(privatekey);
   }

   public File getKeyFile() {
      return keyFile;
   }

   public void setKeyFile(File file) {
      Assert.notNull(file);
      keyFile = file;
   }

   public String getIdentity() {
      return identity;
   }

   public void setIdentity(String s) {
      identity = s;
   }

   public PrivateKey getPrivateKey() {
      return privateKey;
   }

   public void setPrivateKey(PrivateKey privatekey) {
      privateKey = privatekey;
   }

   public void setPublicKey(PublicKeyRecord publickeyrecord)
      throws IOException
   {
      // Opening the stream truncates keyFile before any key data is built.
      FileOutputStream fileoutputstream = new FileOutputStream(keyFile);
      ArmoredOutputStream armoredoutputstream = new ArmoredOutputStream(fileoutputstream);
      try {
         if(privateKey != null) {
            // The public key and the stored private key are combined into a key ring, and only its
            // public part is encoded.
            writeKeyRing(publickeyrecord, armoredoutputstream);
            if(!CertificateOptionsPanel.trackInstances)
               return;
         }
         writePublicKey(publickeyrecord, armoredoutputstream);
      }
      catch(Exception exception) {
         // Any failure, including the IllegalArgumentException from toPgpAlgorithm, reaches the
         // caller as an IOException that keeps only the message.
         throw new IOException(exception.getMessage());
      }
      finally {
         // The armored stream is closed first so it writes its armor trailer before the file
         // stream underneath is closed.
         IOTools.close(armoredoutputstream);
         IOTools.close(fileoutputstream);
      }
   }

   public PublicKeyRecord getPublicKey()
      throws IOException
   {
      boolean flag = CertificateOptionsPanel.trackInstances;
      // The decoder stream accepts both armored and binary key files; a missing file throws
      // FileNotFoundException here, before the try block.
      InputStream inputstream = PGPUtil.getDecoderStream(new FileInputStream(keyFile));
      try {
         PGPPublicKeyRingCollection pgppublickeyringcollection = new PGPPublicKeyRingCollection(inputstream);
         for(Iterator iterator = pgppublickeyringcollection.getKeyRings(); iterator.hasNext();) {
            PGPPublicKeyRing pgppublickeyring = (PGPPublicKeyRing)iterator.next();
            for(Iterator iterator1 = pgppublickeyring.getPublicKeys(); iterator1.hasNext();) {
               PGPPublicKey pgppublickey = (PGPPublicKey)iterator1.next();
               // Keys that cannot encrypt are skipped, and the first encryption-capable key in
               // file order is returned with its creation time.
               if(pgppublickey.isEncryptionKey()) {
                  return new PublicKeyRecord(pgppublickey.getKey(strings[0]), pgppublickey.getCreationTime());
               }
               if(flag)
                  break;
            }

            if(flag)
               break;
         }
         // Reached when no encryption-capable key was found, including when the file holds no key
         // rings.
         throw new IOException(strings[1]);
      }
      catch(Exception exception) {
         throw new IOException(exception.getMessage());
      } finally {
         IOTools.close(inputstream);
      }
   }

   private void writeKeyRing(PublicKeyRecord publickeyrecord, OutputStream outputstream)
      throws Exception
   {
      // The same Java key pair serves as both the primary key and the encryption subkey; the two
      // differ only in the algorithm number chosen by the flag.
      KeyPair keypair = new KeyPair(publickeyrecord.getKey(), privateKey);
      PGPKeyPair pgpkeypair = new PGPKeyPair(toPgpAlgorithm(publickeyrecord.getKey().getAlgorithm(), false), keypair, publickeyrecord.getCreationDate(), strings[0]);
      // 19 is passed as the certification type and 9 as the symmetric algorithm that protects the
      // secret key with passphrase; true selects a SHA-1 checksum, and the two nulls leave the
      // hashed and unhashed signature subpackets empty.
      PGPKeyRingGenerator pgpkeyringgenerator = new PGPKeyRingGenerator(19, pgpkeypair, identity, 9, passphrase, true, null, null, new SecureRandom(), strings[0]);
      pgpkeyringgenerator.addSubKey(new PGPKeyPair(toPgpAlgorithm(publickeyrecord.getKey().getAlgorithm(), true), keypair, publickeyrecord.getCreationDate(), strings[0]));
      pgpkeyringgenerator.generatePublicKeyRing().encode(outputstream);
   }

   private void writePublicKey(PublicKeyRecord publickeyrecord, OutputStream outputstream)
      throws Exception
   {
      // Uses the subkey form of the algorithm number (flag true), the same number writeKeyRing
      // gives its subkey.
      PGPPublicKey pgppublickey = new PGPPublicKey(toPgpAlgorithm(publickeyrecord.getKey().getAlgorithm(), true), publickeyrecord.getKey(), publickeyrecord.getCreationDate(), strings[0]);
      pgppublickey.encode(outputstream);
   }

   private static int toPgpAlgorithm(String s, boolean flag)
   {
      // The first name gives 2 when flag is true and 1 when it is false, the second name gives 17
      // either way, and the third gives 16 or 20. Matching ignores case, and any other name throws
      // IllegalArgumentException with strings[5] as the message prefix.
      int i = 0;
      if(s.equalsIgnoreCase(strings[3]))
         i = flag ? 2 : 1;
      else
      if(s.equalsIgnoreCase(strings[2]))
         i = 17;
      else
      if(s.equalsIgnoreCase(strings[4]))
         i = flag ? 16 : 20;
      else
         throw new IllegalArgumentException((new StringBuffer()).append(strings[5]).append(s).toString());
      return i;
   }

   /**
    * Built once by the static block below and used only by the key ring generator to protect the
    * secret key.
    */
   private static final char passphrase[];
   /**
    * strings[0] is passed where Bouncy Castle expects a security provider name; strings[1] is the
    * message for a missing encryption key, strings[2] to strings[4] are the algorithm names
    * compared in toPgpAlgorithm, and strings[5] is that method's error prefix.
    */
   private static final String strings[] = {
      unscramble(toCharArrayKeyed("")),
      unscramble(toCharArrayKeyed("")),
      unscramble(toCharArrayKeyed("")),
      unscramble(toCharArrayKeyed("")),
      unscramble(toCharArrayKeyed("")),
      unscramble(toCharArrayKeyed(""))
   };

   static 
   {
      passphrase = unscramble(toCharArrayKeyed("")).toCharArray();
   }

   private static char[] toCharArrayKeyed(String s)
   {
      char[] ac = s.toCharArray();
      if(ac.length == 1)
         ac[0] ^= 0x76;
      return ac;
   }

   // Decodes a string scrambled with a repeating five-value XOR key.
   private static String unscramble(char ac[])
   {
      for(int i = 0; i < ac.length; i++) {
         int key;
         switch(i % 5) {
         case 0: key = 67; break;
         case 1: key = 6; break;
         case 2: key = 96; break;
         case 3: key = 80; break;
         default: key = 118; break;
         }
         ac[i] ^= key;
      }

      return (new String(ac)).intern();
   }
}
