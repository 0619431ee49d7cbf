/*
 * Keeps an in-memory KeyPairMap backed by a DataSource. The constructor loads the map when the
 * source reports itself available, and otherwise starts with an empty map. setMap serializes the
 * new map to the source before adopting it.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KeyPairMapFile {

    private final DataSource source;
    private KeyPairMap map;

    public KeyPairMapFile(DataSource source1)
        throws IOException {
        Assert.notNull(source1);
        source = source1;
        map = source.isAvailable() ? load() : new KeyPairMap();
    }

    public synchronized KeyPairMap getMap() {
        // Returns the live instance, not a copy, so changes made through it are not written out
        // until setMap is called.
        return map;
    }

    public synchronized void setMap(KeyPairMap map) throws IOException {
        Assert.notNull(map);
        OutputStream os = source.getOutputStream();
        try {
            KeyPairMapAssembler.write(map, os);
            // Assigned only after the write succeeds, so a failed write leaves the previously held
            // map in place.
            this.map = map;
        }
        finally {
            IOTools.close(os);
        }
    }

    private KeyPairMap load() throws IOException {
        InputStream is = source.getInputStream();
        try{
            return  KeyPairMapAssembler.read(is);
        }
        finally {
            IOTools.close(is);
        }
    }

}
