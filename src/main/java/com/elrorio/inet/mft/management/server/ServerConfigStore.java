/*
 * Describes a named, stored server configuration whose content can be read and written either as
 * raw bytes or as TaggedProperties.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.TaggedProperties;

import java.io.IOException;

public interface ServerConfigStore {

    public String getName();

    public String getDescription();

    public String getPath();

    /**
     * Both the byte accessors and setProperties declare IOException, so reads and writes may fail
     * on storage errors.
     */
    public byte[] getData() throws IOException;

    public void setData(byte[] data) throws IOException;

    public TaggedProperties[] getProperties();

    public void setProperties(TaggedProperties[] properties) throws IOException;
}
