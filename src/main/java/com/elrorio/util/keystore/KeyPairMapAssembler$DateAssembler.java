/*
 * Writes each alias's creation date as a 64-bit millisecond timestamp, in the order getAliases
 * returns them. It reads them back into a record array by position in that same order. The reader
 * returns at once when the stream reports no bytes available, which leaves the records with the
 * dates they were built with.
 */
package com.elrorio.util.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class KeyPairMapAssembler$DateAssembler {
 
     public static void write(KeyPairMap map, OutputStream os)
         throws IOException {
        String aliases[] = map.getAliases();
        for(int i = 0; i < aliases.length; i++) {
            Date creationDate = map.get(aliases[i]).getCreationDate();
            Int64.writeValue(creationDate.getTime(), os);
            if(KeyPairRecord.loopBreak)
                break;
        }

    }

    /**
     * kpr must hold non-null records whose positions match the alias order seen by write.
     */
    public static void read(KeyPairRecord kpr[], InputStream is) throws IOException {
        if(is.available() == 0)
            return;
        for(int i = 0; i < kpr.length; i++) {
            long time = Int64.readValue(is);
            kpr[i].setCreationDate(new Date(time));
            if(KeyPairRecord.loopBreak)
                break;
        }

    }

    private KeyPairMapAssembler$DateAssembler() {
    }

}
