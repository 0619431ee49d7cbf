/*
 * Writes and reads the creation-date trailer that CertificateMapAssembler puts after the
 * certificates: one 8-byte Int64 of epoch milliseconds per alias, in getAliases order.
 */
package com.elrorio.util.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class CertificateMapAssembler$DateAssembler {

    public static void write( CertificateMap map, OutputStream out ) throws IOException {
        int i = KeyPairRecord.loopBreak ? 1 : 0;

        String[] aliases = map.getAliases( );
        for (int n=0;n<aliases.length;n++) {
            Int64.writeValue(map.get(aliases[n]).getCreationDate( ).getTime( ), out);
            if (i != 0) break;
        }
    }

    public static void read( CertificateRecord[] certificates, InputStream in ) throws IOException {
        int i = KeyPairRecord.loopBreak ? 1 : 0;

        // With no bytes available, each record keeps the current-time date its constructor
        // assigned.
        if (in.available( ) == 0) return;

        // Dates are matched to records by position, so this order must equal the order the aliases
        // were written in.
        for (int n=0;n<certificates.length;n++) {
            long date = Int64.readValue(in);
            certificates[n].setCreationDate(new Date(date));
            if (i != 0) break;
        }
    }

    private CertificateMapAssembler$DateAssembler( ) { }
}
