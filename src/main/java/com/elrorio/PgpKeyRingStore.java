/*
 * Keeps two maps from key-ID strings to Bouncy Castle public and secret key rings, and reads or
 * writes both through one stream layout. Each section is a count written by LongCodec, then, for
 * each entry, an ID string written with the keyIdTag tag and a ByteBlock holding the ring's
 * encoded bytes. The public section comes first and the secret section second, so read and write
 * must take the sections in the same order. The DataSource overloads open the stream, delegate,
 * and close the stream even when an exception is thrown. Looking up a public ring falls back to
 * building one from a stored secret ring.
 */
package com.elrorio;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.LongCodec;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PgpKeyRingStore {


    //******************************************************************
    // Read Methods
    //******************************************************************

    public static PgpKeyRingStore read(InputStream in) throws IOException {
        // The public section comes before the secret section in the stream, matching the order
        // that write uses.
        Map publicKeyRings = readPublicKeyRings(in);
        Map secretKeyRings = readSecretKeyRings(in);

        return new PgpKeyRingStore(publicKeyRings, secretKeyRings);
    }

    public static PgpKeyRingStore read(DataSource source) throws IOException {
        InputStream in = source.getInputStream();
        try {
            return read(in);
        } finally {
            IOTools.close(in);
        }
    }

    private static Map readPublicKeyRings(InputStream in) throws IOException {
        Map map = new HashMap();

        // The count is stored as a long and narrowed to int; a count of zero or less gives an
        // empty map without reading any entries.
        final int size = (int) LongCodec.readLong(in);

        for (int i = 0; i < size; ++i) {
            // Each entry is an ID string read with the keyIdTag tag, followed by a byte block that
            // holds the encoded ring; a repeated ID replaces the earlier ring in the map.
            String id = ByteBlock.readString(in, keyIdTag);
            byte[] data = ByteBlock.readBytes(in);

            map.put(id, new PGPPublicKeyRing(data));

            if (FileSelectionEvent.counter != 0) break;
        }

        return map;
    }

    private static Map readSecretKeyRings(InputStream in)
        throws IOException {
        Map map = new HashMap();

        int size = (int) LongCodec.readLong(in);

        try {
            for (int i = 0; i < size; ++i) {
                String id = ByteBlock.readString(in, keyIdTag);
                byte[] data = ByteBlock.readBytes(in);
                map.put(id, new PGPSecretKeyRing(data));
                if (FileSelectionEvent.counter != 0) break;
            }
        } catch (PGPException e) {
            // Building a PGPSecretKeyRing can throw PGPException, which is rethrown as an
            // IOException carrying its message, so callers handle a single exception type.
            throw new IOException(e.getMessage());
        }

        return map;
    }


    //******************************************************************
    // Constants
    //******************************************************************

    private static final String keyIdTag;

    //******************************************************************
    // Fields
    //******************************************************************

    private Map publicKeyRings;
    /**
     * Keys are String IDs, and values are PGPSecretKeyRing here and PGPPublicKeyRing in
     * publicKeyRings; the casts in the accessors and writers depend on this.
     */
    private Map secretKeyRings;


    //******************************************************************
    // Constructors
    //******************************************************************

    public PgpKeyRingStore(Map publicKeyRings, Map secretKeyRings) {
        // Both maps are stored by reference and not copied, so later changes made through the
        // caller's references show up in this store.
        Assert.notNull(publicKeyRings);
        this.publicKeyRings = publicKeyRings;

        Assert.notNull(secretKeyRings);
        this.secretKeyRings = secretKeyRings;
    }

    public PgpKeyRingStore() {
        // Starts with two empty HashMaps, for a store that is filled through the put methods.
        this(new HashMap(), new HashMap());
    }


    //******************************************************************
    // Accessor Methods
    //******************************************************************

    public Iterator publicKeyIterator() {
        // The iterator yields Map.Entry objects from key ID to ring and is backed by the live map.
        return publicKeyRings.entrySet().iterator();
    }

    public Iterator secretKeyIterator() {
        return secretKeyRings.entrySet().iterator();
    }

    public String[] getPublicKeyIds() {
        // Copying the key set into a list makes the returned array a snapshot; its order follows
        // the HashMap's iteration order, which is unspecified.
        List list = new ArrayList(publicKeyRings.keySet());
        return (String[]) (String[]) list.toArray(new String[list.size()]);
    }

    public String[] getSecretKeyIds() {
        List list = new ArrayList(secretKeyRings.keySet());
        return (String[]) (String[]) list.toArray(new String[list.size()]);
    }

    public void putPublicKeyRing(String keyId, PGPPublicKeyRing keyRing) {
        // The ID and ring are passed to Assert before storing; a ring already held under the same
        // ID is replaced.
        Assert.isValidString(keyId);
        Assert.notNull(keyRing);

        publicKeyRings.put(keyId, keyRing);
    }

    public void putSecretKeyRing(String keyId, PGPSecretKeyRing keyRing) {
        Assert.isValidString(keyId);
        Assert.notNull(keyRing);

        secretKeyRings.put(keyId, keyRing);
    }

    public PGPPublicKeyRing getPublicKeyRing(String keyId) {
        // Looks in the public map first; on a miss it tries the secret ring under the same ID, and
        // returns null when neither map has one.
        PGPPublicKeyRing result = (PGPPublicKeyRing) publicKeyRings.get(keyId);
        if (result != null) return result;

        PGPSecretKeyRing skr = getSecretKeyRing(keyId);
        if (skr == null) return null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Only the secret ring's master public key is encoded, so the derived ring holds that
            // one key; it is rebuilt on every call and not stored, and an encoding failure is
            // logged as a warning and returns null.
            skr.getPublicKey().encode(out);
            return new PGPPublicKeyRing(out.toByteArray());
        } catch (IOException e) {
            Logger.getLogger(strings[1]).log(Level.WARNING, strings[0], e);
            return null;
        }
    }

    public PGPSecretKeyRing getSecretKeyRing(String keyId) {
        return (PGPSecretKeyRing) secretKeyRings.get(keyId);
    }

    //******************************************************************
    // Write Methods
    //******************************************************************

    public void write(OutputStream out) throws IOException {
        // Write order mirrors read: the public section first, then the secret section.
        writePublicKeyRings(out);
        writeSecretKeyRings(out);
    }

    public void write(DataSource source) throws IOException {
        OutputStream out = source.getOutputStream();
        try {
            write(out);
        } finally {
            IOTools.close(out);
        }
    }

    private void writePublicKeyRings(OutputStream out) throws IOException {
        // The entry count goes ahead of the entries, in the LongCodec form that readPublicKeyRings
        // expects.
        LongCodec.writeLong((long) publicKeyRings.size(), out);

        for (Iterator iterator = publicKeyRings.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry e = (Map.Entry) iterator.next();
            ByteBlock.writeString((String) e.getKey(), keyIdTag, out);
            // getEncoded produces the bytes that the PGPPublicKeyRing byte-array constructor in
            // readPublicKeyRings parses back.
            ByteBlock.writeBytes(((PGPPublicKeyRing) e.getValue()).getEncoded(), out);
            if (FileSelectionEvent.counter != 0) break;
        }
    }

    private void writeSecretKeyRings(OutputStream out) throws IOException {
        LongCodec.writeLong((long) secretKeyRings.size(), out);

        for (Iterator iterator = secretKeyRings.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry e = (Map.Entry) iterator.next();
            ByteBlock.writeString((String) e.getKey(), keyIdTag, out);
            ByteBlock.writeBytes(((PGPSecretKeyRing) e.getValue()).getEncoded(), out);

            if (FileSelectionEvent.counter != 0) break;
        }
    }

    private static final String[] strings;
    /**
     * A one-character string has its character XORed with a fixed value before the main pass;
     * longer strings pass through unchanged.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 8;
        return chars;
    }

    private static String xorString(char[] chars) {
        char[] xord = chars;
        // Each character is XORed in place with a key chosen by its position modulo 5, and
        // interning makes equal results share one instance.
        for(int j = 0, n = xord.length; j < n; j++) xord[j] ^= (j % 5 == 0 ? 125 : (j % 5 == 1 ? 116 : (j % 5 == 2 ? 32 : (j % 5 == 3 ? 77 : 8))));
        return new String(xord).intern();
    }

    static {
        // The static initializer sets keyIdTag and the logger strings before any read, write or
        // lookup can use them.
        keyIdTag = xorString(xorChars(""));
        strings = new String[] {
            xorString(xorChars("")),
            xorString(xorChars(""))
        };
    }
}
