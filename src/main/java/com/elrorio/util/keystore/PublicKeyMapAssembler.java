package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

/**
 * Writes and reads a <code>PublicKeyMap</code>: the number of keys, then for each its alias, its
 * algorithm, its X.509 encoding and its creation date. The stream is closed afterwards.
 */
public class PublicKeyMapAssembler {

    private static final String ENCODING = "UTF-8";

    public static void write( PublicKeyMap map, OutputStream out ) throws IOException {
        try {
            String[] aliases = map.getAliases( );
            Uint32.writeValue(aliases.length, out);

            for (int n=0;n<aliases.length;n++) {
                PublicKeyRecord record = map.get(aliases[n]);

                Data.writeValue(aliases[n], ENCODING, out);
                Data.writeValue(record.getKey( ).getAlgorithm( ), ENCODING, out);
                Data.writeValue(record.getKey( ).getEncoded( ), out);
                Int64.writeValue(record.getCreationDate( ).getTime( ), out);
            }
        } finally {
            IOTools.close(out);
        }
    }

    public static PublicKeyMap read( InputStream in ) throws IOException {
        try {
            int nAliases = (int) Uint32.readValue(in);
            PublicKeyMap map = new PublicKeyMap( );

            for (int n=0;n<nAliases;n++) {
                String alias = Data.readValue(in, ENCODING);
                String algorithm = Data.readValue(in, ENCODING);
                byte[] encodedKey = Data.readValue(in);
                Date creationDate = new Date(Int64.readValue(in));

                PublicKey key = KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(encodedKey));
                map.set(alias, new PublicKeyRecord(key, creationDate));
            }
            return map;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage( ));
        } finally {
            IOTools.close(in);
        }
    }

    private PublicKeyMapAssembler( ) { }

}
