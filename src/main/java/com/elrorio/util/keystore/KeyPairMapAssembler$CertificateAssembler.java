/*
 * Serializes a certificate chain as a 32-bit count followed by each certificate's encoded bytes,
 * written as a block through Data. read reverses this, parsing each block with a
 * CertificateFactory of the type held in certificateType. The reader depends on the exact layout
 * write produces, because the count fixes the array size before any certificate is parsed.
 */
package com.elrorio.util.keystore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class KeyPairMapAssembler$CertificateAssembler {

     /**
      * Factory type name, built once at class load by decodeString.
      */
     private static final String certificateType = decodeString(toKeyChars(""));

    public static void write(Certificate certificates[], OutputStream os)
        throws IOException, CertificateEncodingException {
        Uint32.writeValue(certificates.length, os);
        for(int i = 0; i < certificates.length; i++) {
            byte b[] = certificates[i].getEncoded();
            Data.writeValue(b, os);
            if(KeyPairRecord.loopBreak)
                break;
        }

    }

    public static Certificate[] read(InputStream is) throws IOException, CertificateException {
        // The factory is created before the count is read, so an unsupported type fails before any
        // of the stream is consumed.
        CertificateFactory cf = CertificateFactory.getInstance(certificateType);
        int i = (int)Uint32.readValue(is);
        Certificate certificates[] = new Certificate[i];
        for(int j = 0; j < certificates.length; j++) {
            byte b[] = Data.readValue(is);
            // Each certificate is parsed from its own byte array, so the factory cannot read past
            // that block into the next one.
            certificates[j] = cf.generateCertificate(new ByteArrayInputStream(b));
            if(KeyPairRecord.loopBreak)
                break;
        }

        return certificates;
    }

    private KeyPairMapAssembler$CertificateAssembler() {
    }

private static char[]  toKeyChars(String  arg) {
    char chars[] = arg.toCharArray();
    if(chars.length == 1) {
        chars[0]  =  (char)(chars[0] ^ '=');
    }
    return chars;
}

/**
 * XORs each char in place with one of five constants chosen by i % 5, then interns the result.
 */
private static String decodeString(char[] ch) {
        int n = (ch = ch).length;
        for(int i = 0; n >i; ++i) {
            ch[i] =  (char)(ch[i] ^
                (i%5 != 0 ? i%5 != 1 ? i%5 != 2 ? i%5 != 3 ? 61 : 2 : 37 :71 :52));
        }
    return (new String(ch)).intern();
}

}
