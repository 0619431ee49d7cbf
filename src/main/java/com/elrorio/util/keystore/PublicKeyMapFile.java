package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PublicKeyMapFile {

    private final DataSource source;
    private PublicKeyMap map;

    public PublicKeyMapFile( final DataSource source ) throws IOException {
        Assert.notNull(source);
        this.source = source;
        this.map = this.source.isAvailable( ) ? load( ) : new PublicKeyMap( );
    }

    public synchronized PublicKeyMap getMap( ) {
        return map;
    }

    public synchronized void setMap( PublicKeyMap map ) throws IOException {
        Assert.notNull(map);

        OutputStream out = source.getOutputStream( );
        try {
            PublicKeyMapAssembler.write(map, out);
            this.map = map;
        } finally {
            IOTools.close(out);
        }
    }

    private PublicKeyMap load( ) throws IOException {
        InputStream in = source.getInputStream( );
        try {
            return PublicKeyMapAssembler.read(in);
        } finally {
            IOTools.close(in);
        }
    }

}
