/*
 * Builds pooled JDBC data sources with Apache Commons DBCP from a URI, user name and password that
 * are fixed at construction. Each create call assembles a fresh chain: a GenericObjectPool, a
 * DriverManager-based connection factory, and a PoolableConnectionFactory that links the two. It
 * then wraps the pool in a PoolingDataSource, so every call yields a separate pool.
 */
package com.elrorio.util.db;

import com.elrorio.util.Assert;

import javax.sql.DataSource;

import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;

public class PooledDataSourceFactory implements DataSourceFactory {

    private final String uri;

    private final String username;

    private final String password;

    ////////////////////////////////////////////////////////////////////////////

    public PooledDataSourceFactory(String uri, String username, String password) {
        Assert.notNull(uri);
        this.uri = uri;
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(password);
        this.password = password;
    }

    ////////////////////////////////////////////////////////////////////////////

    public String getUri() {
        return uri;
    }

    ////////////////////////////////////////////////////////////////////////////

    public String getUsername() {
        return username;
    }

    ////////////////////////////////////////////////////////////////////////////

    public String getPassword() {
        return password;
    }

    ////////////////////////////////////////////////////////////////////////////

    public DataSource create() throws DataSourceFactory.CreationException {
        try {
            // The pool starts with no object factory, and the PoolableConnectionFactory below
            // supplies it. The nulls leave out a statement pool factory and a validation query,
            // and the flags make connections read-write (false) with auto-commit on (true).
            GenericObjectPool pool = new GenericObjectPool(null);
            DriverManagerConnectionFactory connectionFactory =
                    new DriverManagerConnectionFactory(uri, username, password);
            // registers itself as the pool's object factory
            new PoolableConnectionFactory(connectionFactory, pool, null,
                    null, false, true);
            return new PoolingDataSource(pool);
        } catch(Exception source) {
            // Any exception raised while assembling the chain is rethrown as CreationException,
            // with the original exception as its cause.
            throw new DataSourceFactory.CreationException(source);
        }
    }
}
