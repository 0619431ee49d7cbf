/*
 * Reads and writes one private key pair as PEM text in a file, encrypting it with a
 * password-derived key when the password is non-empty. getKeyPair finds a begin marker, and
 * readPemKeyPair then collects the body up to the matching end marker, decrypts it if a header
 * marks it encrypted, and rebuilds RSA CRT or DSA specs from the DER sequence through KeyFactory.
 * setKeyPair goes the other way, through writeEncryptedKey or writePlainKey. getFile, setFile,
 * getKeyPair and setKeyPair synchronize on the instance, so file reads and writes on one store
 * don't interleave; the alias and password accessors are not synchronized.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.DSAParameter;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.OpenSSLPBEParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public class PemKeyPairStore
implements KeyPairImporter,
KeyPairExporter {
    /**
     * Algorithm name given to deriveKey when encrypting, computed once at class load.
     */
    private static final String keyAlgorithm = PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars(""));
    private static final int KEY_LENGTH = 24;
    private String keyAlias;
    protected File file;
    /**
     * An empty array selects the unencrypted form in setKeyPair. The array is stored as given
     * rather than copied, so later changes by the caller are seen here.
     */
    protected char[] password;
    /**
     * Markers, header names, cipher and provider names and error messages, computed once at class
     * load; each is looked up by position, so reordering entries changes every use.
     */
    private static final String[] strings = new String[]{PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars("")), PemKeyPairStore.decodeString(PemKeyPairStore.prepareChars(""))};

    public PemKeyPairStore(String keyAlias, File file, char[] password) {
        this.setKeyAlias(keyAlias);
        this.setFile(file);
        this.setPassword(password);
    }

    public PemKeyPairStore(File file, char[] password) {
        // Passes a null alias through, which setKeyAlias accepts without a check.
        this(null, file, password);
    }

    public PemKeyPairStore(File file) {
        // An empty password makes setKeyPair write the key unencrypted.
        this(file, new char[0]);
    }

    public String getKeyAlias() {
        return this.keyAlias;
    }

    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    public synchronized File getFile() {
        return this.file;
    }

    public synchronized void setFile(File file) {
        // File and password both reject null, so the I/O methods can use them directly.
        Assert.notNull(file);
        this.file = file;
    }

    public char[] getPassword() {
        return this.password;
    }

    public void setPassword(char[] password) {
        Assert.notNull(password);
        this.password = password;
    }

    @Override
    public synchronized KeyPairRecord getKeyPair() throws IOException {
        String line;
        BufferedReader reader = new BufferedReader(new FileReader(this.file));
        try {
            // Each line is first tested for strings[11], which selects algorithm strings[7] with
            // end marker strings[15]; otherwise the loop goes on until a line holds strings[13],
            // which selects strings[14] with strings[12]. End of file before either raises
            // IOException. The reader is handed on just past the begin line, so readPemKeyPair
            // sees only headers and body.
            do {
                if ((line = reader.readLine()) == null) {
                    throw new IOException(strings[16]);
                }
                if (line.indexOf(strings[11]) != -1) {
                    KeyPairRecord keyPairRecord = new KeyPairRecord(this.readPemKeyPair(reader, strings[7], strings[15]));
                    return keyPairRecord;
                }
            } while (line.indexOf(strings[13]) == -1);
            KeyPairRecord keyPairRecord = new KeyPairRecord(this.readPemKeyPair(reader, strings[14], strings[12]));
            return keyPairRecord;
        }
        finally {
            // Closing in finally covers the missing-marker exception as well as parse failures.
            IOTools.close(reader);
        }
    }

    @Override
    public synchronized void setKeyPair(KeyPairRecord keyPairRecord) throws IOException {
        // FileWriter truncates the file before anything is written, so a failure partway leaves it
        // partial or empty.
        BufferedWriter writer = new BufferedWriter(new FileWriter(this.file));
        try {
            PrivateKey key = keyPairRecord.getPrivate();
            // A non-empty password selects the encrypted form; with the trackInstances flag clear
            // the method returns after it, and the plain form is written only when the password is
            // empty.
            if (this.password.length > 0) {
                this.writeEncryptedKey(key, this.password, writer);
                if (!CertificateOptionsPanel.trackInstances) {
                    return;
                }
            }
            this.writePlainKey(key, writer);
            return;
        }
        finally {
            IOTools.close(writer);
        }
    }

    private void writeEncryptedKey(PrivateKey key, char[] password, BufferedWriter writer) throws IOException {
        byte[] encoded;
        // Any key that is not an RSA CRT key is cast to DSAPrivateKey, so other key types throw
        // ClassCastException here.
        if (key instanceof RSAPrivateCrtKey) {
            encoded = this.encodeRsaKey((RSAPrivateCrtKey)key);
        }
        else {
            encoded = this.encodeDsaKey((DSAPrivateKey)key);
        }
        // The same eight random bytes are both the PBE salt and the cipher IV; writePemBlock
        // records them in hex so readPemKeyPair can derive the same key from the header.
        byte[] salt = this.generateSalt();
        // 24 bytes are requested, which deriveKey turns into 24 * 8 = 192 bits.
        SecretKey encryptKey = this.deriveKey(keyAlgorithm, 24, salt, password);
        byte[] encodedBytes = this.encrypt(encoded, encryptKey, salt);
        this.writePemBlock(key instanceof RSAPrivateCrtKey ? strings[7] : strings[14], encodedBytes, salt, writer);
    }

    private byte[] encodeRsaKey(RSAPrivateCrtKey key) throws IOException {
        // Builds the PKCS#1 private key structure from the CRT fields, giving the
        // version-plus-eight-integer sequence that readPemKeyPair's RSA branch reads back by
        // index.
        RSAPrivateKeyStructure keyStruct = new RSAPrivateKeyStructure(key.getModulus(), key.getPublicExponent(), key.getPrivateExponent(), key.getPrimeP(), key.getPrimeQ(), key.getPrimeExponentP(), key.getPrimeExponentQ(), key.getCrtCoefficient());
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ASN1OutputStream derOut = new ASN1OutputStream(byteOut);
        derOut.writeObject(keyStruct);
        derOut.close();
        return byteOut.toByteArray();
    }

    private byte[] encodeDsaKey(DSAPrivateKey key) throws IOException {
        return PemKeyPairStore.extractDsaKeyBytes(key);
    }

    private byte[] generateSalt() {
        byte[] salt = new byte[8];
        SecureRandom rnd = new SecureRandom();
        rnd.nextBytes(salt);
        return salt;
    }

    private SecretKey deriveKey(String encryptAlgorithm, int keyLength, byte[] salt, char[] password) throws IOException {
        OpenSSLPBEParametersGenerator generator = new OpenSSLPBEParametersGenerator();
        generator.init(PBEParametersGenerator.PKCS5PasswordToBytes(password), salt);
        // keyLength is in bytes and the generator takes bits, hence the multiplication; 8 becomes
        // 64 bits and 24 becomes 192.
        KeyParameter keyParam = (KeyParameter)generator.generateDerivedParameters(keyLength * 8);
        return new SecretKeySpec(keyParam.getKey(), encryptAlgorithm);
    }

    private byte[] encrypt(byte[] encoded, SecretKey secretKey, byte[] iv) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance(strings[3], strings[4]);
            // Mode 1 is Cipher.ENCRYPT_MODE, with the salt reused as IV.
            cipher.init(1, secretKey, new IvParameterSpec(iv));
            byte[] bArray = cipher.doFinal(encoded);
            return bArray;
        }
        catch (Exception e) {
            // Any provider, padding or key failure is rethrown as an IOException whose message
            // carries only the original exception text, with no cause attached.
            throw new IOException(strings[24] + e.toString());
        }
    }

    private void writePemBlock(String keyType, byte[] keyBytes, byte[] iv, BufferedWriter out) throws IOException {
        // Writes the begin line, the header at strings[2], the header prefix at strings[22]
        // followed by the IV in hex, a blank line, the base64 body and the end line;
        // readPemKeyPair depends on the headers coming before the body.
        out.write(strings[18] + keyType + strings[23]);
        out.newLine();
        out.write(strings[2]);
        out.newLine();
        out.write(strings[22]);
        this.writeHexBytes(iv, out);
        out.newLine();
        out.newLine();
        this.writeBase64Bytes(keyBytes, out);
        out.newLine();
        out.write(strings[17] + keyType + strings[23]);
        out.newLine();
    }

    private void writeHexBytes(byte[] buf, BufferedWriter out) throws IOException {
        boolean bl = CertificateOptionsPanel.trackInstances;
        // Hex.encode yields lowercase digits and each is upper-cased as written, e.g. bytes 0x0a
        // 0xff give "0AFF".
        byte[] encoded = Hex.encode(buf);
        int index = 0;
        while (index != encoded.length) {
            out.write((char)Character.toUpperCase((char)encoded[index]));
            ++index;
            if (bl) break;
        }
    }

    private void writeBase64Bytes(byte[] buf, BufferedWriter out) throws IOException {
        boolean bl = CertificateOptionsPanel.trackInstances;
        // Body lines hold at most 64 characters; 100 base64 characters, for example, give one line
        // of 64 and one of 36, each followed by a newline.
        char[] chars = new char[64];
        byte[] bytes = Base64.encode(buf);
        int index = 0;
        while (index < bytes.length) {
            int chIndex = 0;
            do {
                if (chIndex == chars.length) break;
                if (index + chIndex >= bytes.length) break;
                chars[chIndex] = (char)bytes[index + chIndex];
                ++chIndex;
            } while (!bl);
            out.write(chars, 0, chIndex);
            out.newLine();
            // Steps by a full 64 even after a short final line; the loop condition then ends the
            // loop.
            index += chars.length;
            if (!bl) continue;
            break;
        }
    }

    private void writePlainKey(PrivateKey key, BufferedWriter out) throws IOException {
        // RSA keys get the strings[19] label and everything else strings[21], the same split
        // encodePrivateKey uses to choose an encoder.
        String keyType = key instanceof RSAPrivateKey ? strings[19] : strings[21];
        out.write(strings[18] + keyType + strings[20]);
        out.newLine();
        out.write(Base64Format.formatData(this.encodePrivateKey(key)));
        out.newLine();
        out.write(strings[17] + keyType + strings[20]);
        out.newLine();
    }

    private byte[] encodePrivateKey(PrivateKey key) throws IOException {
        if (key instanceof RSAPrivateKey) {
            return PemKeyPairStore.extractRsaKeyBytes((RSAPrivateKey)key);
        }
        return PemKeyPairStore.extractDsaKeyBytes((DSAPrivateKey)key);
    }

    public static byte[] extractRsaKeyBytes(RSAPrivateKey key) throws IOException {
        // Parses getEncoded() as a PKCS#8 PrivateKeyInfo and writes out only its inner private key
        // field, which for RSA is the PKCS#1 structure.
        ByteArrayInputStream in = new ByteArrayInputStream(key.getEncoded());
        ASN1InputStream asn1In = new ASN1InputStream(in);
        PrivateKeyInfo info = new PrivateKeyInfo((ASN1Sequence) asn1In.readObject());
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ASN1OutputStream derOut = new ASN1OutputStream(byteOut);
        derOut.writeObject(info.getPrivateKey());
        return byteOut.toByteArray();
    }

    public static byte[] extractDsaKeyBytes(DSAPrivateKey key) throws IOException {
        // Rebuilds the six-integer sequence version 0, p, q, g, y, x, in the order
        // readPemKeyPair's DSA branch reads indices 0 to 5.
        boolean bl = CertificateOptionsPanel.trackInstances;
        ByteArrayInputStream in = new ByteArrayInputStream(key.getEncoded());
        ASN1InputStream asn1In = new ASN1InputStream(in);
        PrivateKeyInfo info = new PrivateKeyInfo((ASN1Sequence) asn1In.readObject());
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ASN1OutputStream derOut = new ASN1OutputStream(byteOut);
        DSAParameter dsaParams = DSAParameter.getInstance(info.getAlgorithmId().getParameters());
        ASN1EncodableVector asn1EncodeList = new ASN1EncodableVector();
        asn1EncodeList.add(new DERInteger(0));
        asn1EncodeList.add(new DERInteger(dsaParams.getP()));
        asn1EncodeList.add(new DERInteger(dsaParams.getQ()));
        asn1EncodeList.add(new DERInteger(dsaParams.getG()));
        BigInteger x = key.getX();
        // The DSA private key holds only x, so the public value is recomputed as g^x mod p; with p
        // = 23, g = 5 and x = 6, y = 15625 mod 23 = 8.
        BigInteger y = dsaParams.getG().modPow(x, dsaParams.getP());
        asn1EncodeList.add(new DERInteger(y));
        asn1EncodeList.add(new DERInteger(x));
        derOut.writeObject(new DERSequence(asn1EncodeList));
        byte[] bArray = byteOut.toByteArray();
        if (Event.handledCount != 0) {
            CertificateOptionsPanel.trackInstances = !bl;
        }
        return bArray;
    }

    private KeyPair readPemKeyPair(BufferedReader reader, String algorithm, String endMarker) throws IOException {
        boolean bl = CertificateOptionsPanel.trackInstances;
        boolean encrypted = false;
        String cipherInfo = null;
        StringBuffer encData = new StringBuffer();
        String line;
        // With the flag clear, a line starting with strings[2] marks the block encrypted, a line
        // starting with strings[1] supplies the cipher info, and every other line before the end
        // marker is trimmed and appended to the base64 body. If the file ends without an end
        // marker, parsing goes on with whatever was collected.
        while ((line = reader.readLine()) != null) {
            if (line.startsWith(strings[2])) {
                encrypted = true;
                if (!bl) continue;
            }
            if (line.startsWith(strings[1])) {
                // Drops the first ten characters, the header name; a shorter line throws
                // StringIndexOutOfBoundsException, which is outside the try below and so escapes
                // without being wrapped.
                cipherInfo = line.substring(10);
                if (!bl) continue;
            }
            if (line.indexOf(endMarker) != -1) break;
            encData.append(line.trim());
            if (bl) break;
        }
        try {
            byte[] keyBytes;
            if (encrypted) {
                byte[] encBytes;
                StringTokenizer tokenizer = new StringTokenizer(cipherInfo, "");
                // The first token names the cipher and picks one of two branches; any other name
                // ends in IOException with strings[5].
                String cipherName = tokenizer.nextToken();
                decryptBlock : {
                    if (cipherName.equals(strings[6])) {
                        String decryptAlg = strings[8];
                        byte[] iv = Hex.decode(tokenizer.nextToken());
                        // The hex IV from the header doubles as the salt, matching
                        // writeEncryptedKey; this branch derives 24 bytes and the other branch 8.
                        SecretKey decryptKey = this.deriveKey(decryptAlg, 24, iv, this.password);
                        Cipher cipher = Cipher.getInstance(strings[3], strings[4]);
                        // Mode 2 is Cipher.DECRYPT_MODE; a wrong password usually shows up as a
                        // padding failure from doFinal, which the catch below turns into an
                        // IOException.
                        cipher.init(2, decryptKey, new IvParameterSpec(iv));
                        encBytes = Base64.decode(encData.toString());
                        keyBytes = cipher.doFinal(encBytes);
                        if (!bl) break decryptBlock;
                    }
                    if (cipherName.equals(strings[0])) {
                        String decryptAlg = strings[9];
                        byte[] iv = Hex.decode(tokenizer.nextToken());
                        SecretKey decryptKey = this.deriveKey(decryptAlg, 8, iv, this.password);
                        Cipher cipher = Cipher.getInstance(strings[10], strings[4]);
                        cipher.init(2, decryptKey, new IvParameterSpec(iv));
                        encBytes = Base64.decode(encData.toString());
                        keyBytes = cipher.doFinal(encBytes);
                        if (!bl) break decryptBlock;
                    }
                    throw new IOException(strings[5]);
                }
                if (bl) {
                    keyBytes = Base64.decode(encData.toString());
                }
            }
            else {
                keyBytes = Base64.decode(encData.toString());
            }
            ByteArrayInputStream bIn = new ByteArrayInputStream(keyBytes);
            ASN1InputStream asnIn = new ASN1InputStream(bIn);
            ASN1Sequence asnSeq = (ASN1Sequence) asnIn.readObject();
            KeySpec privKeySpec;
            KeySpec pubKeySpec;
            keyPairBlock : {
                block10 : {
                    // Only algorithm strings[7] takes the RSA layout: 0 version, 1 modulus, 2
                    // public exponent, 3 private exponent, 4 and 5 primes, 6 and 7 prime
                    // exponents, 8 CRT coefficient; every other algorithm is read with the DSA
                    // layout.
                    if (!algorithm.equals(strings[7])) break block10;
                    DERInteger version = (DERInteger)asnSeq.getObjectAt(0);
                    DERInteger mod = (DERInteger)asnSeq.getObjectAt(1);
                    DERInteger pub = (DERInteger)asnSeq.getObjectAt(2);
                    DERInteger priv = (DERInteger)asnSeq.getObjectAt(3);
                    DERInteger prime1 = (DERInteger)asnSeq.getObjectAt(4);
                    DERInteger prime2 = (DERInteger)asnSeq.getObjectAt(5);
                    DERInteger exp1 = (DERInteger)asnSeq.getObjectAt(6);
                    DERInteger exp2 = (DERInteger)asnSeq.getObjectAt(7);
                    DERInteger crtCoef = (DERInteger)asnSeq.getObjectAt(8);
                    pubKeySpec = new RSAPublicKeySpec(mod.getValue(), pub.getValue());
                    privKeySpec = new RSAPrivateCrtKeySpec(mod.getValue(), pub.getValue(), priv.getValue(), prime1.getValue(), prime2.getValue(), exp1.getValue(), exp2.getValue(), crtCoef.getValue());
                    if (!bl) break keyPairBlock;
                }
                DERInteger derVersion = (DERInteger)asnSeq.getObjectAt(0);
                DERInteger derP = (DERInteger)asnSeq.getObjectAt(1);
                DERInteger derQ = (DERInteger)asnSeq.getObjectAt(2);
                DERInteger derG = (DERInteger)asnSeq.getObjectAt(3);
                DERInteger derY = (DERInteger)asnSeq.getObjectAt(4);
                DERInteger derX = (DERInteger)asnSeq.getObjectAt(5);
                pubKeySpec = new DSAPublicKeySpec(derY.getValue(), derP.getValue(), derQ.getValue(), derG.getValue());
                privKeySpec = new DSAPrivateKeySpec(derX.getValue(), derP.getValue(), derQ.getValue(), derG.getValue());
            }
            // The algorithm string chosen by getKeyPair also selects the KeyFactory from provider
            // strings[4], and both halves of the pair are generated from the specs built above.
            KeyFactory keyFact = KeyFactory.getInstance(algorithm, strings[4]);
            KeyPair kPair = new KeyPair(keyFact.generatePublic(pubKeySpec), keyFact.generatePrivate(privKeySpec));
            return kPair;
        }
        catch (Exception e) {
            // Only the message survives, so the original exception type and stack trace are lost,
            // and the message can be null.
            throw new IOException(e.getMessage());
        }
    }

    private static char[] prepareChars(String in) {
        char[] chars = in.toCharArray();
        // Only a one-character input is altered; longer or empty input is returned unchanged.
        if (chars.length == 1) {
            char c = chars[0];
            c = (char)(c ^ 0xB);
            chars[0] = c;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a rotating XOR key.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = 24;
                    break;
                }
                case 1: {
                    key = 69;
                    break;
                }
                case 2: {
                    key = 100;
                    break;
                }
                case 3: {
                    key = 1;
                    break;
                }
                default: {
                    key = 11;
                }
            }
            chars[i] = (char)(c ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
