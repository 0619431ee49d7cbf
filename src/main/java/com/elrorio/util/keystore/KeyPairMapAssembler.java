/*
 * Defines the whole-map stream layout: a 32-bit alias count, then for each alias its string, key
 * pair and certificate chain, and after all entries a trailing block of creation dates. read
 * mirrors write step for step. It collects the records in an array so that the dates, which arrive
 * last, can be attached by position. Any Throwable in either direction, assertion failures
 * included, is rethrown as an IOException that carries only the original message.
 */
package com.elrorio.util.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.cert.Certificate;

public class KeyPairMapAssembler {

    /**
     * Passed to Data with every alias string on both read and write, so the two sides must use the
     * same value.
     */
    private static final String marker = decodeString(toKeyChars(""));

    public static void write(KeyPairMap map, OutputStream os) throws IOException {
        try {
            String[] aliases = map.getAliases();
            Uint32.writeValue(aliases.length, os);
            for(int i = 0; i < aliases.length; i++) {
                String alias = aliases[i];
                Data.writeValue(alias, marker, os);
                KeyPairRecord kpr = map.get(alias);
                KeyPairMapAssembler$KeyPairAssembler.write(kpr.getKeyPair(), os);
                KeyPairMapAssembler$CertificateAssembler.write(kpr.getCertificates(), os);
                if(KeyPairRecord.loopBreak)
                    break;
            }

            // Dates are written after all entries rather than with each one; DateAssembler.write
            // calls getAliases again and relies on it giving the same order as the loop above.
            KeyPairMapAssembler$DateAssembler.write(map, os);
        }
        catch(Throwable throwable) {
            throw new IOException(throwable.getMessage());
        }
    }

    public static KeyPairMap read(InputStream is) throws IOException {
        try {
            int i = (int)Uint32.readValue(is);
            KeyPairMap kpm = new KeyPairMap();
            KeyPairRecord kpr[] = new KeyPairRecord[i];
            for(int j = 0; j < i; j++) {
                String alias = Data.readValue(is, marker);
                KeyPair kp = KeyPairMapAssembler$KeyPairAssembler.read(is);
                Certificate certificates[] = KeyPairMapAssembler$CertificateAssembler.read(is);
                kpr[j] = new KeyPairRecord(kp, certificates);
                // set rejects a repeated alias, so a stream that names the same alias twice fails
                // here and surfaces as an IOException.
                kpm.set(alias, kpr[j]);
                if(KeyPairRecord.loopBreak)
                    break;
            }

            // Dates are filled into kpr by index; if no bytes are reported available, the records
            // keep the current-time date from their constructor.
            KeyPairMapAssembler$DateAssembler.read(kpr, is);
            return kpm;
        }
        catch(Throwable throwable) {
            throw new IOException(throwable.getMessage());
        }
    }

    private KeyPairMapAssembler() {
    }

private static char[]  toKeyChars(String  arg) {
    char[] ch = arg.toCharArray();
    if(ch.length == 1) {
        ch[0] =  (char)(ch[0] ^ '<');
    }
    return ch;
}

private static String decodeString(char[] ch) {
        int i;
        int a3;
        char[] ch1 = ch;
        char[] ch0 = ch1;
        for(a3 = 0; (i =  ch1.length) > a3;) {
            // XORs each char in place with one of five constants chosen by a3 % 5, then interns
            // the result.
            ch1[a3] = (char) (ch0[a3] ^ (a3 % 5 == 0 ? 2 : a3 % 5 == 1 ? 11 : a3 % 5 == 2 ? 76: a3 % 5 == 3 ? 79 : 60));
            a3++;
            ch1 = ch0;
        }
        return (new String(ch1)).intern();
    }
}
