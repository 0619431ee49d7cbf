/*
 * Binds a CertificateMap to a DataSource. The constructor loads the map through
 * CertificateMapAssembler when the source reports it is available, and otherwise starts with an
 * empty map. setMap writes the new map through the assembler and only then swaps it in.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CertificateMapFile {

    private final DataSource source;
    private CertificateMap map;

    public CertificateMapFile( final DataSource source ) throws IOException {
        Assert.notNull(source);
        this.source = source;
        this.map = this.source.isAvailable( ) ? load( ) : new CertificateMap( );
    }

    /**
     * Returns the live map, so entries changed on it are not persisted until setMap writes it.
     */
    public synchronized CertificateMap getMap( ) {
        return map;
    }

    public synchronized void setMap( CertificateMap map ) throws IOException {
        Assert.notNull(map);

        OutputStream out = source.getOutputStream( );
        try {
            CertificateMapAssembler.write(map, out);
            // Assigned only after write returns, so a failed write leaves the previous map in
            // place.
            this.map = map;
        } finally {
            IOTools.close(out);
        }
    }

    private CertificateMap load( ) throws IOException {
        InputStream in = source.getInputStream( );
        try {
            return CertificateMapAssembler.read(in);
        } finally {
            IOTools.close(in);
        }
    }

}
