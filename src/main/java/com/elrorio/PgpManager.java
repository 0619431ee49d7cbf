/*
 * Loads OpenPGP keys from key-ring files and uses the Bouncy Castle API to encrypt, sign, decrypt
 * and verify files, streams, byte arrays and mail messages, and to export key pairs. File methods
 * delegate to stream methods and delete the file they were writing when a listed checked exception
 * escapes. Mail methods serialize the body with getMessageBody, process it as bytes and rebuild
 * the parts with setMessageBody; decryptMessage and verifyMessage read those parts back. The only
 * instance state is the listener Vector, and each completed file or message operation sends one
 * event to every registered listener. Fixed texts, including the provider argument given to
 * library calls, are looked up by index in the static strings table.
 */
package com.elrorio;

import com.elrorio.inet.MailMessage;
import com.elrorio.inet.MultipartRequest;
import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.mime.MimeEntity;
import com.elrorio.inet.mime.ParameterizedHeader;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPMarker;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPUtil;

/**
 * Key-loading helpers are static and need no instance; the operations that notify listeners are
 * instance methods, so two instances differ only in which listeners they report to.
 */
public class PgpManager {

    /**
     * Holds the registered KeyEventListener objects in insertion order, which is the order the
     * notify methods call them; a listener added twice sits here twice and is called twice per
     * event.
     */
    private Vector listeners;

    /**
     * Table of fixed texts read by index across the class: exception messages, MIME content types,
     * a header name and a parameter name, the separator searched for in serialized messages,
     * temp-file affixes, the literal-data file name and the provider argument. Each entry is built
     * during class initialization by running stringToChars output through decodeString, and the
     * static block below runs only after the table is filled.
     */
    private static final String[] strings = new String[]{
            decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")),
    };

    static {
        // Registers the Bouncy Castle JCE provider once, when the class loads, so that the
        // provider-based signature, encryption and key-extraction calls below can find it.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Starts with an empty listener Vector; the notify methods skip the loop while it stays empty.
     */
    public PgpManager() {
        this.listeners = new Vector();
    }

    /**
     * Reads an armored or binary secret key-ring file and walks its rings in file order, asking
     * findSecretKey for each ring's keys until one yields a holder. The first key with a user ID
     * that contains username is unlocked with password. If no ring yields a holder, or the holder
     * carries no PGP key, a PGPException is thrown whose message holds the file name and the user
     * name.
     */
    public static PrivateKeyHolder loadSecretKey(File file, String username, char[] password) throws IOException, PGPException, NoSuchProviderException {
        InputStream inputStream = null;
        PrivateKeyHolder privateKey = null;
        inputStream = PGPUtil.getDecoderStream(new FileInputStream(file));
        PGPSecretKeyRingCollection collection = new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(inputStream));
        // The loop condition checks privateKey before hasNext, so scanning stops at the first ring
        // that produced a holder and later rings are not read.
        for (Iterator iter = collection.getKeyRings();
             (privateKey == null) && iter.hasNext(); ) {
            PGPSecretKeyRing secretKeyRing = (PGPSecretKeyRing) iter.next();
            Iterator keyIter = secretKeyRing.getSecretKeys();
            // A null result only means no key in this ring matched, and the loop moves on to the
            // next ring.
            privateKey = findSecretKey(keyIter, username, password);
        }

        // A holder that exists but has a null key is reported as a failed lookup, the same as
        // finding nothing.
        if (privateKey == null || privateKey.getPgpKey() == null) {
            throw new PGPException(strings[16] + file.getName() +
                    strings[15] + username);
        } else {
            return privateKey;
        }
    }

    /**
     * Wraps each secret key of one ring in a fresh SecretKeyWrapper and passes it to
     * extractPrivateKey, returning the first non-null holder. It returns null when the iterator
     * runs out, so callers can go on to another ring.
     */
    public static PrivateKeyHolder findSecretKey(Iterator keyIter, String identity, char[] password)
            throws IOException, PGPException, NoSuchProviderException {
        PrivateKeyHolder result = null;
        while (result == null && keyIter.hasNext()) {
            PGPSecretKey pgpSecKey =
                    (PGPSecretKey) keyIter.next();
            SecretKeyWrapper secKey = new SecretKeyWrapper();
            secKey.setKey(pgpSecKey);
            result = extractPrivateKey(secKey, identity, password);
        }
        return result;
    }

    /**
     * Compares identity against each user ID with indexOf, which is a case-sensitive substring
     * test, so identity "ann" matches a user ID "joanne" but not "Ann". On the first hit the key
     * is unlocked with password through the wrapper. A key with no user IDs, or with none that
     * contain identity, returns null.
     */
    public static PrivateKeyHolder extractPrivateKey(SecretKeyWrapper secKey, String identity, char[] password)
            throws PGPException, NoSuchProviderException {
        Iterator userIter = secKey.getUserIDs();
        while (userIter.hasNext()) {
            String userID = (String) userIter.next();
            if (userID.indexOf(identity) != -1) {
                return secKey.extractPrivateKey(password, strings[0]);
            }
        }
        return null;
    }

    /**
     * Searches every public key of every ring in file order and returns the first key that has a
     * user ID containing identity, using the same case-sensitive substring rule as
     * extractPrivateKey. The key is returned in a new PublicKeyWrapper, and nothing is unlocked
     * because public keys carry no passphrase.
     */
    public static PublicKeyWrapper loadPublicKey(File file, String identity) throws IOException, PGPException {
        InputStream input = null;
        input = PGPUtil.getDecoderStream(new FileInputStream(file));
        PGPPublicKeyRingCollection publicKeyRingCollection = new
                PGPPublicKeyRingCollection(input);
        Iterator pubRingIter = publicKeyRingCollection.getKeyRings();
        while (pubRingIter.hasNext()) {
            PGPPublicKeyRing pgpPub = (PGPPublicKeyRing) pubRingIter.next();
            Iterator pubIter = pgpPub.getPublicKeys();
            while (pubIter.hasNext()) {
                PGPPublicKey key = (PGPPublicKey) pubIter.next();
                Iterator userIter = key.getUserIDs();
                while (userIter.hasNext()) {
                    String identityEx = (String) userIter.next();
                    if (identityEx.indexOf(identity) != -1) {
                        PublicKeyWrapper pubKey = new PublicKeyWrapper();
                        pubKey.setKey(key);
                        return pubKey;
                    }
                }
            }
        }

        // Reached only after all rings, keys and user IDs have been checked without a match; the
        // message holds both the file name and the identity searched for.
        throw new PGPException(strings[4] + file.getName() +
                strings[3] + identity);
    }

    /**
     * Like loadSecretKey, but returns the still-locked SecretKeyWrapper, so no password is needed.
     * The caller can later unlock the key or read its public half, for example to pass as userInfo
     * to the signing methods.
     */
    public static SecretKeyWrapper loadSecretKeyByUserId(File file, String userId) throws IOException, PGPException, NoSuchProviderException {
        InputStream inputStream = null;
        SecretKeyWrapper secretKey = null;
        inputStream = new FileInputStream(file);
        inputStream = PGPUtil.getDecoderStream(inputStream);
        PGPSecretKeyRingCollection collection = new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(inputStream));
        Iterator keyRingIter = collection.getKeyRings();
        while (secretKey == null && keyRingIter.hasNext()) {
            PGPSecretKeyRing secretKeyRing = (PGPSecretKeyRing) keyRingIter.next();
            Iterator keyIter = secretKeyRing.getSecretKeys();
            // findSecretKeyRing hands back whatever findSecretKeyForUser built; a wrapper with a
            // null key stands for "no user ID matched".
            secretKey = findSecretKeyRing(keyIter, userId);
        }

        // Checking getKey() as well as the wrapper itself is needed because a non-matching search
        // still returns a wrapper, only with a null key inside.
        if ((secretKey == null) || (secretKey.getKey() == null)) {
            throw new PGPException(strings[16] + file.getName() +
                    strings[22] + userId);
        } else {
            return secretKey;
        }
    }

    /**
     * The listener is passed to Assert.notNull before it is stored. Duplicates are not filtered,
     * so the same listener added twice receives every event twice.
     */
    public void addListener(KeyEventListener listener) {
        Assert.notNull(listener);
        listeners.add(listener);
    }

    /**
     * Vector.removeElement uses equals and removes only the first occurrence; removing a listener
     * that was never added changes nothing.
     */
    public void removeListener(KeyEventListener listener) {
        listeners.removeElement(listener);
    }

    public void decryptAndVerifyFile(File encryptedFile, File publicKeyFile, File privateKeyFile, char[] password) throws IOException, NoSuchProviderException, PGPException, SignatureException {
        decryptAndVerifyFile(encryptedFile, encryptedFile, publicKeyFile, privateKeyFile, password);
    }

    /**
     * Opens the input, output and key files, then hands the streams to decryptAndVerifyStream,
     * which closes the encrypted input and the clear-text output. The public-key stream stays null
     * when publicKeyFile is null; only the signed branch reads it. On each of the four listed
     * checked exceptions outFile is deleted and the same exception is rethrown. Listeners are told
     * only after decryption returned normally.
     */
    public void decryptAndVerifyFile(File encryptedFile, File outFile, File publicKeyFile, File privateKeyFile, char[] password) throws IOException, NoSuchProviderException, PGPException, SignatureException {
        try {
            FileInputStream encryptedInput = new FileInputStream(encryptedFile);
            FileInputStream publicKeyInput = null;
            if (publicKeyFile != null && !publicKeyFile.equals("")) {
                publicKeyInput = new FileInputStream(publicKeyFile);
            }
            FileInputStream privateKeyInput = new FileInputStream(privateKeyFile);
            FileOutputStream clearTextOutput = new FileOutputStream(outFile);
            decryptAndVerifyStream(encryptedInput, clearTextOutput,
                    publicKeyInput, privateKeyInput, password);
            // The event records all four files, so a listener can tell which key files were used
            // for this decryption.
            notifyListenersDecrypted(new PairedFileRequest(encryptedFile,
                    outFile, publicKeyFile, privateKeyFile));
        } catch (IOException ioe) {
            outFile.delete();
            throw ioe;
        } catch (PGPException pgpExc) {
            outFile.delete();
            throw pgpExc;
        } catch (NoSuchProviderException npExc) {
            outFile.delete();
            throw npExc;
        } catch (SignatureException sigExc) {
            outFile.delete();
            throw sigExc;
        }
    }

    /**
     * Unwraps the layers in a fixed order: optional armor, the encrypted-data list, the
     * session-decrypted stream, optional compression, and then either a bare literal packet or a
     * one-pass-signature list. Bare literal data is copied straight to decryptedOutput. Signed
     * data is copied while it is hashed, and a failed check throws a PGPException only after the
     * clear text has been written. The finally block closes the caller's decryptedOutput and
     * encryptedInput along with the internal streams.
     */
    public void decryptAndVerifyStream(InputStream encryptedInput, OutputStream
            decryptedOutput, InputStream publicKeyInput, InputStream privateKeyInput,
                                       char[] password) throws IOException,
            NoSuchProviderException, PGPException, SignatureException {
        InputStream sessionKeyInput = null;
        OutputStream literalContentOutput = null;
        InputStream literalDataInput = null;

        // getDecoderStream looks at the first bytes and strips ASCII armor when it is present, so
        // both armored and binary input are accepted.
        encryptedInput = PGPUtil.getDecoderStream(encryptedInput);
        try {
            PGPObjectFactory factory = new PGPObjectFactory(encryptedInput);
            PGPEncryptedDataList encDataList = null;
            // The first object may be something other than the encrypted-data list, such as a
            // marker packet; in that case the list is expected to be the very next object, and
            // anything else fails the cast with ClassCastException.
            Object pgpObject = factory.nextObject();
            if (pgpObject instanceof PGPEncryptedDataList) {
                encDataList = (PGPEncryptedDataList) pgpObject;
            } else {
                encDataList = (PGPEncryptedDataList) factory.nextObject();
            }

            // openSessionStream finds the recipient entry whose key ID appears in the secret ring
            // read from privateKeyInput, and returns the decrypted packet stream.
            sessionKeyInput = openSessionStream(encDataList, privateKeyInput, password);
            PGPObjectFactory pgpFactory = new PGPObjectFactory(sessionKeyInput);
            Object decryptedObj = pgpFactory.nextObject();
            // Compression is optional on this path. When present, a new factory is built over the
            // decompressed stream and parsing continues inside it.
            if (decryptedObj instanceof PGPCompressedData) {
                PGPCompressedData compressedData = (PGPCompressedData) decryptedObj;
                pgpFactory = new PGPObjectFactory(compressedData.getDataStream());
                decryptedObj = pgpFactory.nextObject();
            }

            if (decryptedObj instanceof PGPLiteralData) {
                PGPLiteralData literalData =
                        (PGPLiteralData) decryptedObj;
                literalDataInput = literalData.getInputStream();
                literalContentOutput = new
                        BufferedOutputStream(decryptedOutput);
                int ch = 0;
                byte[] buffer = new byte[64];
                // With a 64-byte buffer, read returns at least one byte until the end of the
                // stream and then -1, so the > 0 test ends the copy at end of data.
                while ((ch = literalDataInput.read(buffer)) > 0) {
                    literalContentOutput.write(buffer, 0, ch);
                }
            } else if (decryptedObj instanceof PGPOnePassSignatureList) {
                // Only the first one-pass signature is checked. verifyLiteralData keeps pulling
                // from pgpFactory, so the factory must still sit just past the one-pass list, with
                // the literal packet and the signature list still to come.
                boolean isVerified = verifyLiteralData(decryptedOutput,
                        publicKeyInput, ((PGPOnePassSignatureList) decryptedObj).get(0),
                        pgpFactory);

                if (!isVerified) {
                    throw new PGPException(strings[1]);
                }
            } else {
                // Any other packet type after decryption, or after decompression, is rejected with
                // a PGPException.
                throw new PGPException(strings[2]);
            }
        } finally {
            // The buffered wrapper is closed before decryptedOutput beneath it; its close flushes
            // pending bytes first, so reversing the order could lose the last part of the clear
            // text.
            IOTools.close(literalContentOutput);
            IOTools.close(sessionKeyInput);
            IOTools.close(decryptedOutput);
            IOTools.close(literalDataInput);
            IOTools.close(encryptedInput);
        }
    }

    /**
     * In-memory counterpart of decryptAndVerifyStream. This path casts the first decrypted object
     * to PGPCompressedData, so the content must be compressed or a ClassCastException results.
     * Plain literal data is returned as bytes. Signed data is checked against the key held in
     * publicKeyFile, and the verified clear text is returned. A failed check throws PGPException.
     */
    public byte[] decryptBytes(byte[] data, InputStream privateKeyFile, char[] password, PublicKeyWrapper publicKeyFile) throws IOException, PGPException, NoSuchProviderException, SignatureException {
        ByteArrayInputStream inData = new ByteArrayInputStream(data);
        InputStream sessionKeyInput = null;
        InputStream input = PGPUtil.getDecoderStream(inData);
        ByteArrayInputStream decData = null;
        try {
            PGPObjectFactory pgpFactory = new PGPObjectFactory(input);
            PGPEncryptedDataList dataList = null;
            Object obj = pgpFactory.nextObject();
            if (obj instanceof PGPEncryptedDataList) {
                dataList = (PGPEncryptedDataList) obj;
            } else {
                dataList = (PGPEncryptedDataList) pgpFactory.nextObject();
            }

            sessionKeyInput = openSessionStream(dataList, privateKeyFile, password);
            pgpFactory = new PGPObjectFactory(sessionKeyInput);
            // Unlike the stream path, there is no instanceof test here; the layout produced by
            // encryptBytes and signAndEncryptBytes, which always compress, is expected.
            PGPCompressedData compressedData = (PGPCompressedData) pgpFactory.nextObject();
            pgpFactory = new PGPObjectFactory(compressedData.getDataStream());
            Object decryptedObj = pgpFactory.nextObject();
            if (decryptedObj instanceof PGPLiteralData) {
                return readLiteralData((PGPLiteralData) decryptedObj);
            } else if (decryptedObj instanceof PGPOnePassSignatureList) {
                PGPOnePassSignatureList sigList = (PGPOnePassSignatureList) decryptedObj;
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // The public key comes straight from the wrapper, so no key-ring lookup by the
                // one-pass key ID takes place; the given key must be the signer's key.
                boolean isVerified = verifyLiteralData(output, publicKeyFile.getPublicKey(), sigList.get(0), pgpFactory);
                if (!isVerified) {
                    throw new PGPException(strings[1]);
                }
                return output.toByteArray();
            } else {
                throw new PGPException(strings[2]);
            }
        } finally {
            IOTools.close(sessionKeyInput);
            IOTools.close(input);
        }
    }

    /**
     * Reverses encryptMessage or signAndEncryptMessage: it decrypts the first part whose content
     * type starts with strings[18], the type setMessageBody gives the encrypted part. It splits
     * the clear text into header and body at the first strings[11], resets the message's parts and
     * headers from that header text, and parses a new MailMessage from the rebuilt headers plus
     * the decrypted body. The message passed in is changed too, but the new object is what gets
     * returned.
     */
    public MailMessage decryptMessage(MailMessage message, File privateKeyFile, char[] password, PublicKeyWrapper publicKeyFile) throws
            PGPException, HeaderException, NoSuchProviderException, IOException, SignatureException {
        String contentData = "";
        Enumeration mimeEntities = message.getParts();

        // get the encrypted content from the multipart message...
        while (mimeEntities.hasMoreElements()) {
            MimeEntity entity = (MimeEntity) mimeEntities.nextElement();
            if (entity.getContentType().startsWith(strings[18])) {
                contentData = entity.getText();
                break;
            }
        }

        // Text is converted with the platform default charset, both here and in new String below,
        // so the encrypting and decrypting sides need matching defaults for non-ASCII content.
        byte[] decryptedContent = decryptBytes(contentData.getBytes(),
                new FileInputStream(privateKeyFile), password, publicKeyFile);
        // break the text data into headers and body...
        String asciiData = new String(decryptedContent);
        // Everything before the first separator is taken as header text, and the body starts at
        // the separator itself. With no separator both stay empty and the fallback below is used.
        int startIndex = asciiData.indexOf(strings[11]);
        String headerText = "";
        String bodyText = "";
        if (startIndex >= 0) {
            // get the header lines...
            headerText = asciiData.substring(0, startIndex);
            // get the data lines...
            bodyText = asciiData.substring(startIndex);
        }

        // clear the message of mime parts ...
        message.clearParts();
        // A separator found at index 0 also lands here, because the header text is empty. In that
        // case the split body is discarded, and the body becomes strings[5] followed by the entire
        // decrypted text.
        if (!StringTools.isValidString(headerText)) {
            // no header info found, so use a default content type
            // and keep the whole decrypted text as the body
            message.setContentType(strings[17]);
            bodyText = strings[5] + asciiData;
        } else {
            // allow the mail message to set its headers from the clear text.
            setClearTextLines(message, headerText);
        }

        // take the header lines of the rebuilt message...
        startIndex = -1;
        String messageData = "";
        // The rebuilt message is serialized so that its header block, everything before the first
        // separator, can be joined with the decrypted body into one text for parsing.
        String messageText = new String(message.toBytes());
        startIndex = messageText.indexOf(strings[11]);
        if (startIndex >= 0) {
            // get the header lines...
            messageData = messageText.substring(0, startIndex);
        }

        // A fresh MailMessage is parsed from that joined text, so its parts come from the
        // decrypted body and not from the parts cleared above.
        MailMessage tmpMessage = new MailMessage(
                (messageData + new String(bodyText)).getBytes());
        notifyListenersDecrypted(new PairedFileRequest(tmpMessage,
                privateKeyFile, publicKeyFile));
        return tmpMessage;
    }

    /**
     * Encrypt a file using PGP encryption algorithm
     *
     * @param inFile The input file, also used as the output file
     * @param enKey  The public key to encrypt with
     */
    public void encryptFile(File inFile, PublicKeyWrapper enKey) throws IOException,
            NoSuchProviderException, PGPException {
        encryptFile(inFile, inFile, enKey);
    }

    /**
     * Encrypt a file using PGP encryption algorithm
     *
     * @param inFile  The input file
     * @param outFile The file that receives the encrypted data
     * @param enKey   The public key to encrypt with
     */
    public void encryptFile(File inFile, File outFile, PublicKeyWrapper enKey) throws IOException, NoSuchProviderException, PGPException {
        // encryptToStream closes the FileOutputStream itself. On each of the three listed checked
        // exceptions the partly written outFile is deleted and the exception rethrown, and
        // listeners are told only when encryption completes.
        try {
            encryptToStream(inFile, new
                    FileOutputStream(outFile.getAbsolutePath()), enKey);
            notifyListenersEncrypted(new FileTransferRequest(inFile,
                    outFile, enKey));
        } catch (IOException ioe) {
            outFile.delete();
            throw ioe;
        } catch (PGPException pgpExc) {
            outFile.delete();
            throw pgpExc;
        } catch (NoSuchProviderException npExc) {
            outFile.delete();
            throw npExc;
        }
    }

    /**
     * Builds every layer in memory. The data becomes a literal packet named strings[8] and dated
     * now, inside ZIP compression collected in outData. Those compressed bytes are then encrypted
     * with CAST5 and an integrity packet for the single recipient key in publicKeyFile. With
     * asAscii the result is armored. Because every layer is buffered, the exact lengths are known
     * and definite-length packets are written.
     */
    public byte[] encryptBytes(byte[] data, PublicKeyWrapper publicKeyFile, boolean asAscii) throws IOException, PGPException, NoSuchProviderException {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        OutputStream output = byteOutput;
        if (asAscii) {
            output = new ArmoredOutputStream(output);
        }
        ByteArrayOutputStream outData =
                new ByteArrayOutputStream();
        PGPCompressedDataGenerator compressedGenerator
                = new PGPCompressedDataGenerator(PGPCompressedData.ZIP);
        OutputStream literalGeneratorOutput = compressedGenerator.open(outData);
        PGPLiteralDataGenerator literalGenerator = new
                PGPLiteralDataGenerator();
        OutputStream literalDataOutput = literalGenerator.open(literalGeneratorOutput, PGPLiteralData.BINARY,
                strings[8], data.length,
                new Date());
        literalDataOutput.write(data);
        // The literal generator must be closed before the compressed one, and both before outData
        // is read, so that each packet is complete in the buffered bytes.
        literalGenerator.close();
        compressedGenerator.close();
        // The true argument asks the generator for an integrity-protection packet, which lets the
        // decrypting side detect changes to the ciphertext; strings[0] is passed as the provider.
        PGPEncryptedDataGenerator encryptedDataGenerator = new PGPEncryptedDataGenerator(PGPEncryptedData.CAST5, true, new SecureRandom(), strings[0]);
        encryptedDataGenerator.addMethod(publicKeyFile.getPublicKey());
        byte[] compressedBytes = outData.toByteArray();
        // Opening with a length writes a definite-length packet header, so exactly
        // compressedBytes.length bytes must follow, which the single write below supplies.
        OutputStream encryptedDataOutput = encryptedDataGenerator.open(output,
                compressedBytes.length);

        encryptedDataOutput.write(compressedBytes);
        encryptedDataOutput.close();
        // the armored stream writes its last bytes and trailer on close
        output.close();
        return byteOutput.toByteArray();
    }

    /**
     * Encrypts a stream through a temporary file, not memory. PgpLiteralWriter writes the input as
     * a binary literal packet inside ZIP compression into the temp file. The temp file's content
     * is then encrypted with CAST5 and an integrity packet for publicKeyFile's key and copied into
     * output. The finally block closes the generator and then output, which belongs to the caller.
     */
    public void encryptStream(InputStream input, OutputStream output,
                              PublicKeyWrapper publicKeyFile, boolean asAscii)
            throws IOException, PGPException, NoSuchProviderException {
        PGPEncryptedDataGenerator encryptedDataGenerator = null;
        try {
            // The temp file takes its prefix and suffix from strings[7] and strings[6], the same
            // pair used by encryptToStream and signAndEncryptToStream.
            File tempFile = File.createTempFile(strings[7], strings[6]);
            FileOutputStream tempOut = new FileOutputStream(tempFile);
            OutputStream bufferedTempOut = new BufferedOutputStream(tempOut);
            PGPCompressedDataGenerator compressedGenerator
                    = new PGPCompressedDataGenerator(PGPCompressedData.ZIP);
            OutputStream literalGeneratorOutput = compressedGenerator.open(bufferedTempOut);
            PgpLiteralWriter.writeLiteral(literalGeneratorOutput,
                    PGPLiteralData.BINARY, input);
            compressedGenerator.close();
            // add a DH/DSA or RSA public key encrypted object to the mix...
            encryptedDataGenerator = new
                    PGPEncryptedDataGenerator(PGPEncryptedData.CAST5,
                    true, new SecureRandom(), strings[0]);
            encryptedDataGenerator.addMethod(publicKeyFile.getPublicKey());
            InputStream tempIn = new FileInputStream(tempFile);
            // The packet length passed to open is the temp file's size as its channel reports it
            // at this point; new byte[n].length is just n, so no buffer of that size is used.
            OutputStream encryptedDataOutput = encryptedDataGenerator.open(output,
                    new byte[(int) tempOut.getChannel().size()].length);
            byte[] buffer = new byte[1024];
            int ch = -1;
            // Copies the temp file in 1024-byte chunks; read returns -1 only at end of file, so
            // every chunk read is passed on.
            while ((ch = tempIn.read(buffer, 0, buffer.length)) != -1) {
                encryptedDataOutput.write(buffer, 0, ch);
            }
            tempFile.delete();
        } finally {
            // Closing the encrypted-data generator finishes the encrypted packet, including its
            // integrity trailer, before output is closed; closing output first would cut off that
            // tail.
            if (encryptedDataGenerator != null) {
                encryptedDataGenerator.close();
            }
            IOTools.close(output);
        }
    }

    /**
     * Same pipeline as encryptStream, but the literal packet is written from inFile by
     * PGPUtil.writeFileToLiteralData, which takes the file's name and modification time.
     * encryptFile relies on this method to close the FileOutputStream it opens.
     */
    public void encryptToStream(File inFile, OutputStream output, PublicKeyWrapper publicKeyFile) throws IOException, NoSuchProviderException, PGPException {
        PGPEncryptedDataGenerator encryptedDataGenerator = null;
        try {
            File tempFile = File.createTempFile(strings[7], strings[6]);
            FileOutputStream tempOut = new FileOutputStream(tempFile);
            OutputStream bufferedTempOut = new BufferedOutputStream(tempOut);
            PGPCompressedDataGenerator compressedGenerator
                    = new PGPCompressedDataGenerator(PGPCompressedData.ZIP);
            OutputStream literalGeneratorOutput = compressedGenerator.open(bufferedTempOut);
            PGPUtil.writeFileToLiteralData(literalGeneratorOutput,
                    PGPLiteralData.BINARY, inFile);
            compressedGenerator.close();
            // add a DH/DSA or RSA public key encrypted object to the mix...
            encryptedDataGenerator = new
                    PGPEncryptedDataGenerator(PGPEncryptedData.CAST5,
                    true, new SecureRandom(), strings[0]);
            encryptedDataGenerator.addMethod(publicKeyFile.getPublicKey());
            InputStream tempIn = new FileInputStream(tempFile);
            OutputStream encryptedDataOutput = encryptedDataGenerator.open(output,
                    new byte[(int) tempOut.getChannel().size()].length);
            byte[] buffer = new byte[1024];
            int ch = -1;
            while ((ch = tempIn.read(buffer, 0, buffer.length)) != -1) {
                encryptedDataOutput.write(buffer, 0, ch);
            }
            tempFile.delete();
        } finally {
            if (encryptedDataGenerator != null) {
                encryptedDataGenerator.close();
            }
            IOTools.close(output);
        }
    }

    /**
     * Encrypts the text getMessageBody extracts, always armored, then replaces the message parts
     * through setMessageBody. The same MailMessage is modified and returned, and listeners get the
     * event through notifyListenersEncrypted.
     */
    public MailMessage encryptMessage(MailMessage message, PublicKeyWrapper publicKeyFile) throws PGPException, HeaderException, NoSuchProviderException, IOException {
        String messageData = getMessageBody(message);
        byte[] encryptedBytes = encryptBytes(messageData.getBytes(), publicKeyFile, true);
        setMessageBody(message, encryptedBytes);
        notifyListenersEncrypted(new FileTransferRequest(message, publicKeyFile));
        return message;
    }

    /**
     * Uses fileToSign as both input and output path.
     */
    public void signAndEncryptFile(File fileToSign, PublicKeyWrapper encKey, SecretKeyWrapper userInfo, PrivateKeyHolder privKey) throws IOException, NoSuchAlgorithmException, PGPException, NoSuchProviderException, SignatureException {
        signAndEncryptFile(fileToSign, fileToSign, encKey, userInfo, privKey);
    }

    /**
     * signAndEncryptToStream closes the output stream. On each of the five listed checked
     * exceptions outFile is deleted and the exception rethrown. On success listeners are told
     * through notifyListenersRemoved, which calls onRemove.
     */
    public void signAndEncryptFile(File inFile, File outFile, PublicKeyWrapper encKey, SecretKeyWrapper userInfo, PrivateKeyHolder privateKey) throws IOException, NoSuchAlgorithmException, PGPException, NoSuchProviderException, SignatureException {
        try {
            signAndEncryptToStream(inFile, new FileOutputStream(outFile), encKey, userInfo, privateKey);
            notifyListenersRemoved(new FileTransferRequest(inFile, outFile, encKey, userInfo, privateKey));
        } catch (IOException ioe) {
            outFile.delete();
            throw ioe;
        } catch (PGPException pgpExc) {
            outFile.delete();
            throw pgpExc;
        } catch (NoSuchProviderException npExc) {
            outFile.delete();
            throw npExc;
        } catch (NoSuchAlgorithmException nsaExc) {
            outFile.delete();
            throw nsaExc;
        } catch (SignatureException sigExc) {
            outFile.delete();
            throw sigExc;
        }
    }

    /**
     * Builds signed-then-encrypted output. A ZIP-compressed temp file receives a one-pass
     * signature packet, a literal packet with the file's bytes (named after inFile, with its
     * length and modification time), and the final signature. The temp file is then encrypted with
     * AES-256 and an integrity packet for encKey and written to encryptedOutput. userInfo provides
     * the signature algorithm and signer user ID, and privateKey does the signing, so both are
     * expected to belong to the same key pair.
     */
    public void signAndEncryptToStream(File inFile,
                                       OutputStream encryptedOutput, PublicKeyWrapper encKey, SecretKeyWrapper userInfo,
                                       PrivateKeyHolder privateKey) throws IOException, NoSuchAlgorithmException, PGPException, NoSuchProviderException, SignatureException {
        boolean withIntegrityCheck = true;
        FileInputStream input = new FileInputStream(inFile);
        OutputStream output = null;
        OutputStream out = null;
        PGPLiteralDataGenerator literalGenerator = null;
        PGPCompressedDataGenerator compressedGenerator = null;
        PGPEncryptedDataGenerator encryptedDataGenerator = null;

        try {
            File tempFile = File.createTempFile(strings[7], strings[6]);
            FileOutputStream tempOut = new FileOutputStream(tempFile);
            OutputStream bufferedTempOut = new BufferedOutputStream(tempOut);
            out = new BufferedOutputStream(encryptedOutput);
            compressedGenerator =
                    new PGPCompressedDataGenerator(PGPCompressedData.ZIP);
            // open the compression output stream...
            OutputStream compressedOut = compressedGenerator.open(bufferedTempOut);
            // The signature algorithm comes from the public half in userInfo and the hash is
            // SHA-1; the private key given to initSign must suit that algorithm.
            PGPSignatureGenerator sigGenerator = new
                    PGPSignatureGenerator(userInfo.getPublicKey().getAlgorithm(),
                    PGPUtil.SHA1, strings[0]);
            sigGenerator.initSign(PGPSignature.BINARY_DOCUMENT, privateKey.getPgpKey());
            Iterator users = userInfo.getPublicKey().getUserIDs();
            // Only the first user ID is placed in the hashed signer-user-ID subpacket; a key with
            // no user IDs signs without hashed subpackets.
            if (users.hasNext()) {
                PGPSignatureSubpacketGenerator subpacketGenerator = new
                        PGPSignatureSubpacketGenerator();
                subpacketGenerator.setSignerUserID(false, (String) users.next());
                sigGenerator.setHashedSubpackets(subpacketGenerator.generate());
            }
            // The one-pass packet has to be written before the literal data so that a reader can
            // hash while streaming; false marks it as not nested in another one-pass signature.
            PGPOnePassSignature onePassSignature = sigGenerator.generateOnePassVersion(false);
            onePassSignature.encode(compressedOut);
            // start the literal data generator...
            literalGenerator = new PGPLiteralDataGenerator(true);
            output = literalGenerator.open(compressedOut, PGPLiteralData.BINARY, inFile.getName(), inFile.length(), new Date(inFile.lastModified()));
            byte[] buffer = new byte[4096];
            int ch = -1;
            // Each chunk goes to the literal packet and to the signature hash in the same loop, so
            // the signature covers exactly the bytes stored.
            while (((ch = input.read(buffer)) != -1)) {
                output.write(buffer, 0, ch);
                sigGenerator.update(buffer, 0, ch);
            }
            // The signature is generated only after all data has been hashed, and written after
            // the literal data but before compression is closed. That completes the one-pass
            // order: one-pass packet, literal data, signature.
            PGPSignature signature = sigGenerator.generate();
            signature.encode(compressedOut);
            if (compressedGenerator != null) {
                compressedGenerator.close();
            }
            // add a DH/DSA or RSA public key encrypted object to the mix...
            encryptedDataGenerator = new
                    PGPEncryptedDataGenerator(PGPEncryptedData.AES_256,
                    withIntegrityCheck, new SecureRandom(), strings[0]);
            encryptedDataGenerator.addMethod(encKey.getPublicKey());
            InputStream tempIn = new FileInputStream(tempFile);
            // As in encryptToStream, the definite packet length is the temp file's size as
            // reported by its channel at this point.
            OutputStream encryptedDataOutput = encryptedDataGenerator.open(out,
                    new byte[(int) tempOut.getChannel().size()].length);
            buffer = new byte[4096];
            ch = -1;
            while ((ch = tempIn.read(buffer)) != -1) {
                encryptedDataOutput.write(buffer, 0, ch);
            }
            tempFile.delete();
        } finally {
            if (literalGenerator != null) {
                literalGenerator.close();
            }
            IOTools.close(input);
            // The encrypted generator is closed before out so its final bytes pass through the
            // buffer, and out is closed before encryptedOutput so the buffer is flushed into it.
            if (encryptedDataGenerator != null) {
                encryptedDataGenerator.close();
            }
            out.close();
            IOTools.close(encryptedOutput);
        }
    }

    /**
     * In-memory counterpart of signAndEncryptToStream. The literal packet is named strings[8] and
     * dated now, the data is fed one byte at a time to both the literal packet and the hash, and
     * the result is optionally armored. The compressed signed content is collected in out1 and
     * then encrypted with AES-256 and an integrity packet for encKey.
     */
    public byte[] signAndEncryptBytes(byte[] data, PublicKeyWrapper encKey, SecretKeyWrapper userInfo, PrivateKeyHolder privateKey, boolean asAscii)
            throws NoSuchAlgorithmException, IOException, PGPException,
            NoSuchProviderException, SignatureException {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        OutputStream output = byteOutput;
        OutputStream out = null;
        ByteArrayOutputStream out1 = new ByteArrayOutputStream();
        PGPEncryptedDataGenerator pk = null;
        PGPLiteralDataGenerator literalGenerator = null;
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        try {
            if (asAscii) {
                output = new ArmoredOutputStream(output);
            }
            boolean withIntegrityCheck = true;
            PGPCompressedDataGenerator comData = new
                    PGPCompressedDataGenerator(PGPCompressedData.ZIP);
            // open the compression output stream...
            OutputStream cos = comData.open(out1);
            PGPSignatureGenerator sigGenerator = new PGPSignatureGenerator(userInfo.getPublicKey().getAlgorithm(), PGPUtil.SHA1, strings[0]);
            sigGenerator.initSign(PGPSignature.BINARY_DOCUMENT, privateKey.getPgpKey());
            Iterator users = userInfo.getPublicKey().getUserIDs();
            if (users.hasNext()) {
                PGPSignatureSubpacketGenerator subpacketGenerator =
                        new PGPSignatureSubpacketGenerator();
                subpacketGenerator.setSignerUserID(false, (String) users.next());
                sigGenerator.setHashedSubpackets(subpacketGenerator.generate());
            }
            PGPOnePassSignature onePassSignature = sigGenerator.generateOnePassVersion(false);
            onePassSignature.encode(cos);
            // start the literal data generator...
            literalGenerator = new PGPLiteralDataGenerator(true);
            // The literal packet declares data.length bytes, and the loop below writes each byte
            // of data exactly once, which keeps the declared and written lengths equal.
            OutputStream pOut = literalGenerator.open(cos, PGPLiteralData.BINARY, strings[8], data.length, new Date());
            int ch = -1;
            while ((ch = input.read()) >= 0) {
                pOut.write(ch);
                sigGenerator.update((byte) ch);
            }

            PGPSignature signature = sigGenerator.generate();
            signature.encode(cos);
            comData.close();
            // add a DH/DSA or RSA public key encrypted object to the mix...
            pk = new
                    PGPEncryptedDataGenerator(PGPEncryptedData.AES_256,
                    withIntegrityCheck, new SecureRandom(), strings[0]);
            pk.addMethod(encKey.getPublicKey());
            byte[] tempBytes = out1.toByteArray();
            OutputStream outEnc = pk.open(output, tempBytes.length);
            outEnc.write(tempBytes);
            // The order matters: pk.close finishes the encrypted packet, output.close makes the
            // armored wrapper write its trailer, and only then is byteOutput read, so the returned
            // bytes are complete.
            pk.close();
            output.close();
            byteOutput.close();
            return byteOutput.toByteArray();
        } finally {
            if (literalGenerator != null) {
                literalGenerator.close();
            }
            IOTools.close(input);
            IOTools.close(out1);
        }
    }

    /**
     * Signs and encrypts the body text from getMessageBody with armor, swaps the parts through
     * setMessageBody, and returns the same, now modified, message object. Listeners are told
     * through notifyListenersRemoved.
     */
    public MailMessage signAndEncryptMessage(MailMessage message, PublicKeyWrapper encKey, SecretKeyWrapper userInfo, PrivateKeyHolder privateKey) throws HeaderException, NoSuchAlgorithmException, IOException, PGPException, NoSuchProviderException, SignatureException {
        String messageData = getMessageBody(message);
        byte[] signedAndEncryptedBytes = signAndEncryptBytes(messageData.getBytes(), encKey, userInfo, privateKey, true);
        setMessageBody(message, signedAndEncryptedBytes);
        notifyListenersRemoved(new FileTransferRequest(message, encKey, userInfo, privateKey));
        return message;
    }

    /**
     * Opens both files and lets exportKeyPair write and close them. On any of the four listed
     * checked exceptions both files are deleted, even if only one was written, and the exception
     * is rethrown. On success the event goes out through notifyListenersKeyExported.
     */
    public void exportKeyPairToFiles(File secOutFile, File pubOutFile, PgpKeyPairHolder rsaKeyPair, String identity, char[] password, boolean asAscii) throws IOException, InvalidKeyException, NoSuchProviderException, PGPException {
        try {
            OutputStream secOut = new FileOutputStream(secOutFile);
            OutputStream pubOut = new FileOutputStream(pubOutFile);
            exportKeyPair(secOut, pubOut, rsaKeyPair, identity, password, asAscii);
            notifyListenersKeyExported(new KeyExportEvent(secOutFile, pubOutFile, rsaKeyPair, identity, password));
        } catch (IOException ioExc) {
            secOutFile.delete();
            pubOutFile.delete();
            throw ioExc;
        } catch (InvalidKeyException invExc) {
            secOutFile.delete();
            pubOutFile.delete();
            throw invExc;
        } catch (NoSuchProviderException nsExc) {
            secOutFile.delete();
            pubOutFile.delete();
            throw nsExc;
        } catch (PGPException pgpExc) {
            secOutFile.delete();
            pubOutFile.delete();
            throw pgpExc;
        }
    }

    /**
     * Wraps the key pair in a PGPSecretKey that is self-certified for identity at the default
     * certification level, with the secret part protected by password and no subpackets added. The
     * secret key is written first, then its public half. With asAscii each stream is wrapped in
     * its own armored stream.
     */
    public void exportKeyPair(OutputStream secOut, OutputStream pubOut,
                              PgpKeyPairHolder rsaKeyPair, String identity, char[] password, boolean asAscii)
            throws IOException, InvalidKeyException, NoSuchProviderException, PGPException {
        try {
            if (asAscii) {
                // The parameter itself is replaced by the armored wrapper, so the close in finally
                // reaches the wrapper and makes it write its trailer.
                secOut = new ArmoredOutputStream(secOut);
            }
            PGPSecretKey pgpSecKey = new PGPSecretKey(PGPSignature.DEFAULT_CERTIFICATION, rsaKeyPair.getKeyPair(), identity, rsaKeyPair.getPublicKey().getAlgorithm(), password, null, null, new SecureRandom(), strings[0]);
            pgpSecKey.encode(secOut);
            if (asAscii) {
                pubOut = new ArmoredOutputStream(pubOut);
            }
            PGPPublicKey key = pgpSecKey.getPublicKey();
            key.encode(pubOut);
        } finally {
            // Both streams belong to the caller but are closed here; when asAscii is set, closing
            // the armored wrapper also closes the stream beneath it.
            IOTools.close(secOut);
            IOTools.close(pubOut);
        }
    }

    /**
     * Uses fileToSign as both input and output path.
     */
    public void signFile(File fileToSign, PrivateKeyHolder privateKey, SecretKeyWrapper userInfo) throws PGPException, NoSuchProviderException, NoSuchAlgorithmException,
            IOException, SignatureException {
        signFile(fileToSign, fileToSign, privateKey, userInfo);
    }

    /**
     * signToStream closes the stream opened here. On each of the five listed checked exceptions
     * outFile is deleted and the exception rethrown. On success listeners are told through
     * notifyListenersSigned, which calls onImport.
     */
    public void signFile(File inFile, File outFile, PrivateKeyHolder privKey, SecretKeyWrapper userInfo) throws PGPException, NoSuchProviderException, NoSuchAlgorithmException, IOException, SignatureException {
        try {
            OutputStream out = new FileOutputStream(outFile.getAbsolutePath());
            signToStream(inFile, out, privKey, userInfo);

            notifyListenersSigned(new FileBasedSource(inFile, outFile, privKey));
        } catch (IOException ioe) {
            outFile.delete();
            throw ioe;
        } catch (PGPException pgpExc) {
            outFile.delete();
            throw pgpExc;
        } catch (NoSuchProviderException npExc) {
            outFile.delete();
            throw npExc;
        } catch (NoSuchAlgorithmException nsaExc) {
            outFile.delete();
            throw nsaExc;
        } catch (SignatureException sigExc) {
            outFile.delete();
            throw sigExc;
        }
    }

    /**
     * Writes a signed message without encryption. Into ZLIB compression over encryptedOutput go a
     * one-pass signature, a literal packet built from inFile's name, length and modification time,
     * and the final signature. Bytes are read, written and hashed one at a time, and there is no
     * temp file. The finally block closes the literal generator, then the compression, then
     * encryptedOutput, so each layer is finished before the one beneath it.
     */
    public void signToStream(File inFile, OutputStream encryptedOutput,
                             PrivateKeyHolder privKey, SecretKeyWrapper userInfo) throws PGPException,
            NoSuchProviderException, NoSuchAlgorithmException, IOException, SignatureException {
        OutputStream output = null;
        PGPLiteralDataGenerator literalGenerator = null;
        PGPCompressedDataGenerator comData = null;
        OutputStream out = null;
        FileInputStream in = null;
        try {
            PGPSignatureGenerator sigGenerator = new PGPSignatureGenerator(userInfo.getPublicKey().getAlgorithm(), PGPUtil.SHA1, strings[0]);
            sigGenerator.initSign(PGPSignature.BINARY_DOCUMENT, privKey.getPgpKey());
            Iterator users = userInfo.getPublicKey().getUserIDs();
            if (users.hasNext()) {
                PGPSignatureSubpacketGenerator subpacketGenerator = new
                        PGPSignatureSubpacketGenerator();
                subpacketGenerator.setSignerUserID(false, (String) users.next());
                sigGenerator.setHashedSubpackets(subpacketGenerator.generate());
            }
            comData = new
                    PGPCompressedDataGenerator(PGPCompressedData.ZLIB);
            out = comData.open(encryptedOutput);
            // The BCPGOutputStream wrapper lets the one-pass packet, the literal packet and the
            // signature packet be written onto the compressed stream.
            BCPGOutputStream bOut = new BCPGOutputStream(out);
            PGPOnePassSignature onePassSignature = sigGenerator.generateOnePassVersion(false);
            onePassSignature.encode(bOut);
            literalGenerator = new PGPLiteralDataGenerator();
            output = literalGenerator.open(bOut, PGPLiteralData.BINARY, inFile);
            in = new FileInputStream(inFile);
            int ch = -1;
            while ((ch = in.read()) >= 0) {
                output.write(ch);
                sigGenerator.update((byte) ch);
            }
            // The signature covers every byte copied above, because the write and the hash update
            // happen together for each byte.
            PGPSignature signature = sigGenerator.generate();
            signature.encode(bOut);
        } finally {
            if (literalGenerator != null) {
                literalGenerator.close();
            }
            if (comData != null) {
                comData.close();
            }
            IOTools.close(encryptedOutput);
            IOTools.close(output);
            IOTools.close(in);
        }
    }

    /**
     * Produces a detached signature. The data is only hashed, not written, so the output holds
     * just one signature packet, optionally armored, with no compression, literal data or one-pass
     * packet. verifyBytes checks this format.
     */
    public byte[] signBytes(byte[] data, SecretKeyWrapper userInfo, PrivateKeyHolder privKey, boolean asAscii)
            throws IOException, NoSuchAlgorithmException, NoSuchProviderException, PGPException, SignatureException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ByteArrayInputStream input = null;
        OutputStream out = output;
        try {
            if (asAscii) {
                out = new ArmoredOutputStream(out);
            }
            PGPSignatureGenerator sigGenerator = new
                    PGPSignatureGenerator(userInfo.getPublicKey().getAlgorithm(), PGPUtil.SHA1, strings[0]);
            sigGenerator.initSign(PGPSignature.BINARY_DOCUMENT, privKey.getPgpKey());
            BCPGOutputStream bOut = new BCPGOutputStream(out);
            input = new ByteArrayInputStream(data);
            int ch = -1;
            while ((ch = input.read()) >= 0) {
                sigGenerator.update((byte) ch);
            }
            sigGenerator.generate().encode(bOut);
            // Closing bOut also closes the stream beneath it, including the armored wrapper when
            // present, so the trailer is in output before toByteArray reads it.
            bOut.close();
            return output.toByteArray();
        } finally {
            IOTools.close(input);
            IOTools.close(out);
            IOTools.close(output);
        }
    }

    /**
     * Turns the message into two parts: the first holds the content and the second an armored
     * detached signature over signedText, and the message content type is set to strings[12].
     * verifyMessage later reads the first part's bytes as the signed data and the second part as
     * the signature.
     */
    public MailMessage signMessage(MailMessage message, SecretKeyWrapper userInfo, PrivateKeyHolder privKey) throws HeaderException, NoSuchAlgorithmException, IOException, PGPException, NoSuchProviderException, SignatureException {
        // retrieve the message content...
        if (message instanceof MultipartRequest) {
            // The result is thrown away; for a MultipartRequest the call is made only for what
            // serializing does to the object before getParts is read.
            message.toBytes();
        }
        Enumeration mimeEntities = message.getParts();
        ParameterizedHeader partHeader = null;

        // the content kept as the first part of the message...
        String data = "";
        String dataToSign = "";

        // the text that gets signed...
        String signedText = "";

        if (mimeEntities.hasMoreElements()) {
            String messageText = new String(message.toBytes());
            // With parts, the signed text starts at the separator's first character, and the
            // stored part text drops the first four characters from there, so a separator at index
            // 40 gives stored text from index 44.
            int startPos = messageText.indexOf(strings[11]);
            if (startPos >= 0) {
                messageText = messageText.substring(startPos);
            }

            // Obtain important components from the message so that they
            // may be saved as a signature...
            String contentId = message.getContentId();

            // look up the header and add the content id to it...
            partHeader = message.findHeader(strings[10]);
            // The message's content id is written into the header found by strings[10], under
            // strings[14], before the header is turned into text, so the signed text includes that
            // parameter.
            partHeader.putParameterValue(strings[14], contentId);

            signedText = partHeader.toString() + messageText;
            data = messageText.substring(4);
        } else {
            String messageText = new String(message.toBytes());
            int startPos = messageText.indexOf(strings[11]);
            if (startPos >= 0) {
                // Without parts, both the signed text and the stored text skip ahead from the
                // separator: a separator at index 40 makes the signed text start at index 42 and
                // the stored text at index 44. With no separator both stay empty.
                dataToSign = messageText.substring(startPos + 2);
                signedText = dataToSign;
                data = signedText.substring(2);
            }
        }

        // the signature...
        byte[] signature = signBytes(signedText.getBytes(), userInfo, privKey, true);

        // wipe out the message...
        message.clearParts();
        // Clearing the parts and the text means the message afterwards holds only the two parts
        // added below.
        message.setText("");

        // add back the data to the message...
        MimeEntity mimeEntity = new MimeEntity();
        mimeEntity.setText(data);
        // partHeader is set only on the path with parts, so a single-part message gets a content
        // part with no added header.
        if (partHeader != null) {
            mimeEntity.addHeader(partHeader);
        }

        // re-add the clear text...
        message.addPart(mimeEntity);
        // change the message type...
        message.setContentType(strings[12]);

        // Add the signature...
        MimeEntity signEntity = new MimeEntity();
        // The signature part's type is strings[13], and its data is the armored signature bytes
        // from signBytes.
        signEntity.setContentType(strings[13]);
        signEntity.setData(signature);
        message.addPart(signEntity);

        // inform listeners of the event...
        notifyListenersSigned(new FileBasedSource(message, privKey));

        return message;
    }

    /**
     * Uses signedFile as both the signed input and the clear-text output path.
     */
    public boolean verifyFile(File signedFile, File pubKeyFile) throws IOException, PGPException, NoSuchProviderException, SignatureException {
        return verifyFile(signedFile, signedFile, pubKeyFile);
    }

    /**
     * Opens the clear-text output, the key file and the input, then delegates to verifyStream,
     * which closes the input and output. Listeners are told after any check that completes without
     * an exception, whatever its result, so a false return also notifies and leaves the clear-text
     * file in place. On each of the four listed checked exceptions the clear-text file is deleted.
     */
    public boolean verifyFile(File inFile, File clearTextFile, File pubKeyFile) throws IOException, PGPException, NoSuchProviderException, SignatureException {
        FileInputStream input = null;
        FileOutputStream clearTextOut = null;
        FileInputStream pubKeyIn = null;
        try {
            clearTextOut = new FileOutputStream(clearTextFile);
            pubKeyIn = new FileInputStream(pubKeyFile);
            input = new FileInputStream(inFile);
            boolean isVerified = verifyStream(input, pubKeyIn, clearTextOut);
            notifyListenersVerified(new VerifyEvent(inFile, clearTextFile, pubKeyFile));
            return isVerified;
        } catch (IOException ioe) {
            clearTextFile.delete();
            throw ioe;
        } catch (PGPException pgpExc) {
            clearTextFile.delete();
            throw pgpExc;
        } catch (NoSuchProviderException npExc) {
            clearTextFile.delete();
            throw npExc;
        } catch (SignatureException sigExc) {
            clearTextFile.delete();
            throw sigExc;
        }
    }

    /**
     * Checks a one-pass signed message, armored or binary, and skips a leading marker packet. For
     * compressed input it reads, in order, the one-pass list, the literal data, which is hashed
     * and copied to clearTextOutput, and the signature list, then compares the first signature
     * with the one-pass state. For other input it casts the next object to PGPSignatureList right
     * after the one-pass list, without reading literal data or writing clear text. It returns the
     * result of verify.
     */
    public boolean verifyStream(InputStream input, InputStream pubKeyFile, OutputStream clearTextOutput) throws IOException, PGPException, NoSuchProviderException, SignatureException {
        PGPOnePassSignatureList onePassSignatureList = null;
        PGPOnePassSignature onePassSignature = null;
        PGPCompressedData compressedData = null;
        PGPSignatureList signatureList = null;
        OutputStream clearTextOut = null;
        Object dataInput = null;
        InputStream literalInput = null;
        try {
            input = PGPUtil.getDecoderStream(input);
            PGPObjectFactory pgpFactory = new PGPObjectFactory(input);
            Object rawObj = pgpFactory.nextObject();
            // skip the first raw object if it is a marker...
            if (rawObj instanceof PGPMarker) {
                rawObj = pgpFactory.nextObject();
            }
            if (rawObj instanceof PGPCompressedData) {
                compressedData = (PGPCompressedData) rawObj;
                PGPObjectFactory objectFactory = new
                        PGPObjectFactory(compressedData.getDataStream());
                // verify compressed
                onePassSignatureList = (PGPOnePassSignatureList) objectFactory.nextObject();
                onePassSignature = onePassSignatureList.get(0);
                dataInput = objectFactory.nextObject();
                literalInput = ((PGPLiteralData) dataInput).getInputStream();
                // The public key is looked up in the ring collection read from pubKeyFile by the
                // key ID carried in the one-pass packet, so that file must contain the signer's
                // key; a missing key raises a PGPException.
                PGPPublicKeyRingCollection publicKeyRingCollection = new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(pubKeyFile));
                PGPPublicKey pubKey = publicKeyRingCollection.getPublicKey(onePassSignature.getKeyID());
                if (pubKey == null) {
                    throw new PGPException(strings[23]);
                }
                clearTextOut = new BufferedOutputStream(clearTextOutput);
                onePassSignature.initVerify(pubKey, strings[0]);
                int ch = -1;
                byte[] buffer = new byte[256];
                // With a 256-byte buffer, read returns -1 only at end of data, so the >= 0 test
                // covers every chunk; each chunk is hashed and written in the same step.
                while ((ch = literalInput.read(buffer)) >= 0) {
                    onePassSignature.update(buffer, 0, ch);
                    clearTextOut.write(buffer, 0, ch);
                }
                signatureList = (PGPSignatureList) objectFactory.nextObject();
                PGPSignature signature = signatureList.get(0);
                return onePassSignature.verify(signature);
            } else {
                onePassSignatureList = (PGPOnePassSignatureList) rawObj;
                onePassSignature = onePassSignatureList.get(0);
                PGPPublicKeyRingCollection publicKeyRingCollection = new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(pubKeyFile));
                PGPPublicKey pubKey = publicKeyRingCollection.getPublicKey(onePassSignature.getKeyID());
                onePassSignature.initVerify(pubKey, strings[0]);
                signatureList = (PGPSignatureList) pgpFactory.nextObject();
                PGPSignature signature = signatureList.get(0);
                return onePassSignature.verify(signature);
            }
        } finally {
            // The finally block closes the caller's input and clearTextOutput as well as the
            // internal streams; the buffered wrapper is closed first so its bytes are flushed.
            IOTools.close(input);
            IOTools.close(literalInput);
            IOTools.close(clearTextOut);
            IOTools.close(clearTextOutput);
        }
    }

    /**
     * Checks a detached signature, which may be armored and may be compressed, over data with the
     * wrapper's key, and checks only the first signature in the list. The method returns true or
     * throws a PGPException, so callers never receive false.
     */
    public boolean verifyBytes(byte[] data, byte[] signature, PublicKeyWrapper publicKeyFile) throws IOException, PGPException, NoSuchProviderException, SignatureException {
        ByteArrayInputStream signatureData = new ByteArrayInputStream(signature);
        InputStream input = signatureData;
        ByteArrayInputStream out = null;
        try {
            PGPSignatureList signatureList = null;
            input = PGPUtil.getDecoderStream(input);
            PGPObjectFactory pgpFact = new PGPObjectFactory(input);
            Object obj = pgpFact.nextObject();
            // Compressed signatures are unwrapped with a second factory; otherwise the first
            // object is expected to be the signature list itself.
            if (obj instanceof PGPCompressedData) {
                PGPCompressedData compressedData = (PGPCompressedData) obj;
                pgpFact = new PGPObjectFactory(compressedData.getDataStream());
                signatureList = (PGPSignatureList) pgpFact.nextObject();
            } else {
                signatureList = (PGPSignatureList) obj;
            }
            PGPSignature signatureObj = signatureList.get(0);
            signatureObj.initVerify(publicKeyFile.getPublicKey(), strings[0]);
            out = new ByteArrayInputStream(data);
            int ch = -1;
            while ((ch = out.read()) >= 0) {
                signatureObj.update((byte) ch);
            }
            if (signatureObj.verify()) {
                return true;
            } else {
                throw new PGPException(strings[1]);
            }
        } finally {
            IOTools.close(out);
            IOTools.close(input);
            IOTools.close(signatureData);
        }
    }

    /**
     * Expects the layout signMessage builds: the full serialized bytes of the first part, headers
     * included, are the signed data, and the second part's decoded data is the signature. A
     * message with fewer than two parts makes nextElement throw NoSuchElementException. Because
     * verifyBytes throws on a bad signature, listeners are told only about successful checks.
     */
    public boolean verifyMessage(MailMessage message, PublicKeyWrapper publicKeyFile) throws HeaderException, IOException, PGPException, NoSuchProviderException, SignatureException {
        Assert.notNull(publicKeyFile);
        Assert.notNull(message);
        Enumeration mimeEntities = message.getParts();
        MimeEntity entity = (MimeEntity) mimeEntities.nextElement();
        // The bytes go through String and back with the platform default charset before being
        // hashed, so content that does not survive that round trip would fail verification.
        String data = new String(entity.toBytes());
        entity = (MimeEntity) mimeEntities.nextElement();
        String signature = new String(entity.getDecodedData());
        boolean result = verifyBytes(data.getBytes(), signature.getBytes(),
                publicKeyFile);
        notifyListenersVerified(new VerifyEvent(message, publicKeyFile));
        return result;
    }

    /**
     * Goes through one ring's keys and returns the first non-null wrapper from
     * findSecretKeyForUser, or null when the ring has no keys.
     */
    private static SecretKeyWrapper findSecretKeyRing(Iterator keyIter, String username) {
        SecretKeyWrapper secKey = null;
        while (secKey == null && keyIter.hasNext()) {
            PGPSecretKey pgpSecKey = (PGPSecretKey) keyIter.next();
            secKey = findSecretKeyForUser(pgpSecKey, username);
        }
        return secKey;
    }

    /**
     * Returns a wrapper in every case. It holds secretKey when any user ID contains username,
     * using the same case-sensitive substring rule as the other lookups, and null otherwise.
     * Callers test getKey() to tell the two apart.
     */
    private static SecretKeyWrapper findSecretKeyForUser(PGPSecretKey secretKey, String username) {
        PGPSecretKey pgpSecKey = null;
        Iterator users = secretKey.getUserIDs();
        while (users.hasNext()) {
            String aname = (String) users.next();
            if (aname.indexOf(username) != -1) {
                pgpSecKey = secretKey;
                break;
            }
        }
        SecretKeyWrapper secKey = new SecretKeyWrapper();
        secKey.setKey(pgpSecKey);
        return secKey;
    }

    /**
     * Goes through the recipient entries in order, casting each to a public-key-encrypted entry
     * and asking findPrivateKey for a secret key with that entry's key ID, read from privKeyIn and
     * unlocked with password. The first entry whose key is found is decrypted with that key. When
     * none is found an unchecked IllegalArgumentException is thrown, not a PGPException.
     */
    private InputStream openSessionStream(PGPEncryptedDataList encDataList, InputStream privKeyIn, char[] password) throws PGPException, NoSuchProviderException, IOException {
        int code = 0;
        Iterator it = null;
        PGPPrivateKey privKey = null;
        PGPPublicKeyEncryptedData pbe = null;
        it = encDataList.getEncryptedDataObjects();
        while (privKey == null && it.hasNext()) {
            pbe = (PGPPublicKeyEncryptedData) it.next();
            privKey = findPrivateKey(privKeyIn, pbe.getKeyID(), password);
            code++;
        }
        if (privKey == null) {
            throw new IllegalArgumentException(strings[9]);
        } else {
            return pbe.getDataStream(privKey, strings[0]);
        }
    }

    /**
     * Serializes the message and returns the text that gets encrypted. With parts, that is the
     * header found by strings[10], with the content id added under strings[14], followed by
     * everything from the first separator. Without parts, it is the text starting two characters
     * after the separator's start, so a separator at index 40 gives text from index 42.
     */
    private String getMessageBody(MailMessage message) throws HeaderException {
        // retrieve the message content...
        if (message instanceof MultipartRequest) {
            message.toBytes();
        }
        Enumeration mimeEntities = message.getParts();
        ParameterizedHeader partHeader = null;
        String data = "";
        String dataToEncrypt = null;
        if (mimeEntities.hasMoreElements()) {
            String messageText = new String(message.toBytes());
            dataToEncrypt = messageText.substring(messageText.indexOf(strings[11]));
            // Obtain important components from the message so that they
            // may be saved as content-header...
            String contentId = message.getContentId();
            // look up the header and add the content id to it...
            partHeader = message.findHeader(strings[10]);
            partHeader.putParameterValue(strings[14], contentId);
            data = partHeader.toString() + dataToEncrypt;
        } else {
            String messageText = new String(message.toBytes());
            dataToEncrypt = messageText.substring(messageText.indexOf(strings[11]) + 2);
            data = dataToEncrypt;
        }
        return data;
    }

    /**
     * Replaces all parts with two: a first part of type strings[19] whose text is strings[21],
     * then the payload part of type strings[18] that carries data. The message type becomes
     * strings[20]. decryptMessage finds the payload by the strings[18] prefix, so these types must
     * stay in step with it.
     */
    private void setMessageBody(MailMessage message, byte[] data) throws HeaderException {
        // wipe out the message...
        message.clearParts();
        message.setText("");
        // re-add the data to the message...
        MimeEntity mimeEntity = new MimeEntity();
        mimeEntity.setContentType(strings[19]);
        mimeEntity.setText(strings[21]);
        message.addPart(mimeEntity);
        message.setContentType(strings[20]);
        MimeEntity encryptedEntity = new MimeEntity();
        encryptedEntity.setContentType(strings[18]);
        encryptedEntity.setData(data);
        message.addPart(encryptedEntity);
    }

    /**
     * Sets headers on message from the decrypted header text. String.split treats strings[5] as a
     * regular expression. A line with a header name is set on its own and starts a new run. A line
     * without one is appended to the run and the joined text is set again. For lines A (named), B
     * and C, the calls are setHeader(A), setHeader(A+B) and setHeader(A+B+C).
     */
    private void setClearTextLines(MailMessage message, String headerText) throws HeaderException {
        // Allow the mail message to set its headers from the clear
        // text; lines without a header name continue the previous header.
        String[] lines = headerText.split(strings[5]);
        String currLine = "";
        for (int i = 0; i < lines.length; i++) {
            ParameterizedHeader headerItem = new ParameterizedHeader(lines[i].getBytes());
            if (headerItem.hasName()) {
                message.setHeader(headerItem);
                currLine = lines[i];
            } else {
                currLine = currLine + lines[i];
                message.setHeader(new ParameterizedHeader(currLine.getBytes()));
            }
        }
    }

    /**
     * Copies the whole literal packet one byte at a time into memory and returns it; the finally
     * block closes both streams.
     */
    private byte[] readLiteralData(PGPLiteralData literalData) throws IOException {
        InputStream in = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            in = literalData.getInputStream();
            int ch = 0;
            while ((ch = in.read()) >= 0) {
                out.write(ch);
            }
            return out.toByteArray();
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * Parses the complete secret ring collection from keyIn and looks up keyID. It returns null
     * when the key is absent, so openSessionStream can try the next recipient, and otherwise
     * unlocks the key with password, passing strings[0] as the provider.
     */
    private PGPPrivateKey findPrivateKey(InputStream keyIn, long keyID, char[] password) throws IOException, PGPException, NoSuchProviderException {
        PGPSecretKeyRingCollection pgpSec = new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(keyIn));
        PGPSecretKey pgpSecKey = pgpSec.getSecretKey(keyID);
        if (pgpSecKey == null) {
            return null;
        } else {
            return pgpSecKey.extractPrivateKey(password, strings[0]);
        }
    }

    /**
     * Sends a decryption event to each listener through onCreate, in registration order. An
     * exception thrown by a listener reaches the caller after the file or message work has already
     * finished, and the output is not deleted.
     */
    private void notifyListenersDecrypted(PairedFileRequest event) {
        if (listeners.size() > 0) {
            for (Enumeration iter = listeners.elements(); iter.hasMoreElements(); ) {
                KeyEventListener listener = (KeyEventListener) iter.nextElement();
                listener.onCreate(event);
            }
        }
    }

    /**
     * Encryption events reach each listener through onUpdate.
     */
    private void notifyListenersEncrypted(FileTransferRequest event) {
        if (listeners.size() > 0) {
            for (Enumeration iter = listeners.elements(); iter.hasMoreElements(); ) {
                KeyEventListener listener = (KeyEventListener) iter.nextElement();
                listener.onUpdate(event);
            }
        }
    }

    /**
     * Events from signAndEncryptFile and signAndEncryptMessage reach each listener through
     * onRemove.
     */
    private void notifyListenersRemoved(FileTransferRequest event) {
        if (listeners.size() > 0) {
            for (Enumeration iter = listeners.elements(); iter.hasMoreElements(); ) {
                KeyEventListener listener = (KeyEventListener) iter.nextElement();
                listener.onRemove(event);
            }
        }
    }

    /**
     * Key-export events from exportKeyPairToFiles reach each listener through onError.
     */
    private void notifyListenersKeyExported(KeyExportEvent event) {
        if (listeners.size() > 0) {
            for (Enumeration iter = listeners.elements(); iter.hasMoreElements(); ) {
                KeyEventListener listener = (KeyEventListener) iter.nextElement();
                listener.onError(event);
            }
        }
    }

    /**
     * Signing events from signFile and signMessage reach each listener through onImport.
     */
    private void notifyListenersSigned(FileBasedSource event) {
        if (listeners.size() > 0) {
            for (Enumeration iter = listeners.elements(); iter.hasMoreElements(); ) {
                KeyEventListener listener = (KeyEventListener) iter.nextElement();
                listener.onImport(event);
            }
        }
    }

    /**
     * Verification events from verifyFile and verifyMessage reach each listener through onExport.
     */
    private void notifyListenersVerified(VerifyEvent event) {
        if (listeners.size() > 0) {
            for (Enumeration iter = listeners.elements(); iter.hasMoreElements(); ) {
                KeyEventListener listener = (KeyEventListener) iter.nextElement();
                listener.onExport(event);
            }
        }
    }

    /**
     * Reads a public ring collection from pubKeyFile, picks the key whose ID matches the one-pass
     * packet, and hands it to the overload below.
     */
    private boolean verifyLiteralData(OutputStream clearTextFile, InputStream pubKeyFile, PGPOnePassSignature onePassSignature, PGPObjectFactory pgpFactory) throws PGPException, IOException, NoSuchProviderException, SignatureException {
        PGPPublicKeyRingCollection publicKeyRingCollection = new
                PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(pubKeyFile));
        PGPPublicKey pubKey = publicKeyRingCollection.getPublicKey(onePassSignature.getKeyID());
        return verifyLiteralData(clearTextFile, pubKey, onePassSignature, pgpFactory);
    }

    /**
     * Reads the next object from pgpFactory as literal data, hashing it and copying it to
     * clearTextFile, then reads the signature list and checks its first signature against the
     * one-pass state. The factory must be positioned right after the one-pass list. The caller's
     * clearTextFile stream is closed in finally, whatever the outcome.
     */
    private boolean verifyLiteralData(OutputStream clearTextFile, PGPPublicKey publicKey, PGPOnePassSignature onePassSignature,
                                      PGPObjectFactory pgpFactory) throws PGPException, IOException, NoSuchProviderException, SignatureException {
        OutputStream clearTextOut = null;
        Object in = null;
        try {
            PGPLiteralData literalDataObj = (PGPLiteralData) pgpFactory.nextObject();
            InputStream literalData = literalDataObj.getInputStream();
            onePassSignature.initVerify(publicKey, strings[0]);
            int ch = -1;
            byte[] buffer = new byte[256];
            while ((ch = literalData.read(buffer)) >= 0) {
                onePassSignature.update(buffer, 0, ch);
                clearTextFile.write(buffer, 0, ch);
            }
            PGPSignatureList signatureList = (PGPSignatureList) pgpFactory.nextObject();
            PGPSignature signature = signatureList.get(0);
            return onePassSignature.verify(signature);
        } finally {
            IOTools.close(clearTextOut);
            IOTools.close(clearTextFile);
        }
    }

    /**
     * Returns the characters of s; only a single-character input has that character XORed with
     * 0x43 first, and any other length is returned unchanged.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x43;
        }

        return chars;
    }

    /**
     * Changes each character in place by XOR with one of five constants chosen by its index modulo
     * 5, so indexes 0, 5 and 10 share the first constant and indexes 4 and 9 share the last. The
     * result is then interned, so equal table entries share one String instance.
     */
    private static String decodeString(char[] ca) {
        int l = ca.length;
        for (int i = 0; i < l; i++) {
            switch (i % 5) {
                case 0:
                    ca[i] ^= 0x37;
                    break;
                case 1:
                    ca[i] ^= 0x18;
                    break;
                case 2:
                    ca[i] ^= 0x65;
                    break;
                case 3:
                    ca[i] ^= 0x76;
                    break;
                default:
                    ca[i] ^= 0x43;
            }
        }
        return (new String(ca)).intern();
    }
}
