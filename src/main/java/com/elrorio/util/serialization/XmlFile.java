package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.xml.XMLDeserializer;
import com.elrorio.util.serialization.xml.XMLSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A data file that keeps its object as XML (<code>java.beans</code> encoding).
 */
public class XmlFile implements DataFile {

    private final DataSource source;

    public XmlFile(DataSource source) {
        Assert.notNull(source);
        this.source = source;
    }

    public boolean isAvailable() {
        return source.isAvailable();
    }

    public Object read() throws IOException {
        InputStream in = source.getInputStream();
        try {
            return new XMLDeserializer(in).deserialize();
        } finally {
            IOTools.close(in);
        }
    }

    public void write(Object object) throws IOException {
        OutputStream out = source.getOutputStream();
        XMLSerializer serializer = new XMLSerializer(out);
        serializer.serialize(object);
        serializer.close();
    }
}
