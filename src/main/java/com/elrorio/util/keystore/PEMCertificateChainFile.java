/*
 * Reads and writes a certificate chain in a text file. Reading parses every certificate in the
 * file with a CertificateFactory of the configured type, taken from the named provider when one is
 * set. Writing emits, for each certificate, a line from strings[2], its Base64 encoding from
 * Base64Format and a line from strings[1]. Accessors and both transfer methods are synchronized on
 * the instance, so one transfer sees a single type, provider and file.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;

public class PEMCertificateChainFile implements CertificateChainImporter, CertificateChainExporter {

    private String type;
    private String provider;
    private File file;
    /**
     * strings[0] is the default type used by the file-only constructor; strings[2] and strings[1]
     * are written before and after each certificate.
     */
    private static final String[] strings = { decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")) };

public  PEMCertificateChainFile(String type1, String provider1, File file1) {
    setType(type1);
    setProvider(provider1);
    setFile(file1);
}

public PEMCertificateChainFile(String type1, File file1) {
    // A null provider makes getCertificateChain use the factory lookup without a provider name.
    this(type1, null, file1);
}

public PEMCertificateChainFile(File file1){
    this(strings[0], file1);
}

public synchronized String getType() {
    return  type;
}

public synchronized void setType(String type1) {
    Assert.isValidString(type1);
    type = type1;
}

public synchronized String getProvider() {
    return  provider;
}

public synchronized void setProvider(String provider1) {
    provider = provider1;
}

public synchronized File getFile() {
    return  file;
}

public synchronized void setFile(File file1) {
    Assert.notNull(file1);
    file = file1;
}

public synchronized Certificate[] getCertificateChain() throws IOException {
    BufferedInputStream bs = new BufferedInputStream(new FileInputStream(file));
    try {
        // When provider fails StringTools.isValidString, the lookup without a provider is used
        // instead.
        CertificateFactory factory = StringTools.isValidString(provider) ?  CertificateFactory.getInstance(type , provider) : CertificateFactory.getInstance(type);
        Collection collection = factory.generateCertificates(bs);
        return (Certificate[])(Certificate[])collection.toArray(new Certificate[collection.size()]);
    }
    catch(Exception ex) {
        // Any failure, including an unknown type or provider or a parse error, becomes an
        // IOException carrying only the message; finally still closes the stream.
        throw new IOException(ex.getMessage());
    }
    finally {
        IOTools.close(bs);
    }
}

public synchronized void setCertificateChain(Certificate chain[]) throws IOException {
    // FileWriter replaces the file contents on open, so if getEncoded throws midway the file keeps
    // only the lines already written, flushed when the writer closes.
    BufferedWriter writer = new BufferedWriter(new FileWriter(file));
    boolean loopBreak = KeyPairRecord.loopBreak;        
    try {
        for(int i = 0; i < chain.length; i++) {
            try {
                    writer.write(strings[2]);
                    writer.newLine();
                    writer.write(Base64Format.formatData(chain[i].getEncoded()));
                    writer.newLine();
                    writer.write(strings[1]);
                    writer.newLine();
            }
            catch(CertificateException e) {
                throw new IOException(e.getMessage());
            }
            if (loopBreak) {
                break;  
            } 
        }

    }
    finally {
        IOTools.close(writer);
    }
}


private static char[]  toKeyChars(String  arg) {
    char[] ch = arg.toCharArray();
    if(ch.length == 1) {
        ch[0]  =  (char)(ch[0] ^ 'I');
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
            ch1[a3] = (char) (ch0[a3] ^ (a3 % 5 == 0 ? 122 : a3 % 5 == 1 ? 42 : a3 % 5 == 2 ? 7: a3 % 5 == 3 ? 115 : 73));
            a3++;
            ch1 = ch0;
        }
        return (new String(ch1)).intern();
    }

}
