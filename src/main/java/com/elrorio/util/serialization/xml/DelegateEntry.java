package com.elrorio.util.serialization.xml;

import java.beans.PersistenceDelegate;

/**
 * Configuration entry for a {@link java.beans.PersistenceDelegate}.<br>
 */
public interface DelegateEntry {

    /**
     * Returns the <code>Class</code> that this delegate is mapped to.
     *
     * @return <code>Class</code>.
     */
    public Class getSupportedClass();

    /**
     * Returns the underlying {@link java.beans.PersistenceDelegate}.
     *
     * @return {@link java.beans.PersistenceDelegate}.
     */
    public PersistenceDelegate getDelegate();

}
