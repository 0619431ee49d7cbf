package com.elrorio.inet.util;

import com.elrorio.util.serialization.xml.DelegateEntry;

import java.beans.DefaultPersistenceDelegate;
import java.beans.PersistenceDelegate;

/**
 * Writes a {@link PortRange} to XML through its constructor.
 */
public class PortRange$Delegate extends DefaultPersistenceDelegate implements DelegateEntry {

    public PortRange$Delegate() {
        super(new String[]{"lowerBound", "upperBound"});
    }

    public Class getSupportedClass() {
        return PortRange.class;
    }

    public PersistenceDelegate getDelegate() {
        return this;
    }
}
