/*
 * Authenticates a login event by running a configured SQL query against a pooled DataSource,
 * binding the login name and the password, optionally hashed first, as named parameters. A login
 * succeeds only if the query returns a row; that row is then handed, while still open, to the data
 * store sync that gets or creates the account. The constructor creates the pool once, and all
 * events share it. writeTo copies the pool settings, query, data store, hasher and mode back to an
 * AccountWriter.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.ChainedException;
import com.elrorio.inet.DefaultException;
import com.elrorio.inet.DefaultVariant;
import com.elrorio.inet.Authenticator;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.AccountProvider;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.AuthenticationEvent;
import com.elrorio.inet.mft.ErrorDetails;
import com.elrorio.inet.mft.datastore.AccountGetOrCreateRequest;
import com.elrorio.inet.ValueEvent2;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.RegexpFilter;
import com.elrorio.util.db.PooledDataSourceFactory;
import com.elrorio.util.event.HandleException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.sql.DataSource;

public class PooledDatabaseAuthenticator extends AbstractAuthenticationModule
        implements Authenticator {

    /**
     * authMode is compared with this value to choose a callable statement over a prepared one.
     */
    public static final String plainTextMode;
    public static final String usernameColumn;

    private static final String filterPattern;
    /**
     * Parameter names under which prepareStatement binds the login name and the password.
     */
    private static final String usernameParam;
    private static final String passwordParam;

    /**
     * Kept so writeTo can read back the URI, username and password the pool was built with.
     */
    private final PooledDataSourceFactory dataSourceFactory;
    private final DataSource dataSource;
    private final String sqlQuery;
    private final AccountProvider dataStore;
    private final Hasher hasher;
    private final String authMode;

    /**
     * The pool is created before the query is validated, so an invalid query fails construction
     * after the DataSource already exists. authMode is read from getSalt and hasher may be null.
     */
    public PooledDatabaseAuthenticator(Domain domain, AccountReader accountFactory) throws
            Exception {
        super(domain);
        dataSourceFactory = new PooledDataSourceFactory(accountFactory.getUsername(),
                accountFactory.getPassword(), accountFactory.getHomeDirectory());
        dataSource = dataSourceFactory.create();
        sqlQuery = accountFactory.getRootDirectory();
        Assert.isValidString(sqlQuery);
        dataStore = accountFactory.getAccount();
        hasher = accountFactory.getHasher();
        authMode = accountFactory.getSalt();
        logger.log(Level.INFO, strings[1] + this.domain);
        bindEvents();
    }

    /**
     * Each value comes from the factory or a final field, so writing does not touch the live pool.
     */
    public void writeTo(AccountWriter accountFactory) {
        accountFactory.setUsername(dataSourceFactory.getUri());
        accountFactory.setPassword(dataSourceFactory.getUsername());
        accountFactory.setHomeDirectory(dataSourceFactory.getPassword());
        accountFactory.setRootDirectory(sqlQuery);
        accountFactory.setAccount(dataStore);
        accountFactory.setHasher(hasher);
        accountFactory.setSalt(authMode);
    }

    /**
     * The connection, statement and result set are held in locals so the finally block can close
     * whichever were opened, in reverse order.
     */
    public void onEvent(ValueEvent2 e) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = dataSource.getConnection();
            ps = prepareStatement(e, con);
            rs = ps.executeQuery();
            // An empty result counts as wrong credentials; the contents of the row are not checked
            // here.
            if (!rs.next()) {
                throw new AuthenticationFailedException();
            }
            new AuthenticationEvent(domain, null, e.getValue().toCharArray()).authenticate();
            // Must run before the finally block, because the filter reads from the still-open
            // result set positioned on its first row.
            syncDataStore(e, rs);
            e.setHandled();
        } catch (AuthenticationFailedException afe) {
            e.setError(new DefaultException());
        } catch (ErrorDetails ede) {
            e.setError(new DefaultVariant());
        } catch (Exception ex) {
            logger.log(Level.INFO, strings[2], ex);
            e.setError(new ChainedException(ex));
        } finally {
            DBTools.close(rs, ps, con);
        }
    }

    public String toString() {
        return strings[3];
    }

    /**
     * Resolved from strings[0] on first bind or unbind and cached for all instances.
     */
    static Class bindingClass;
    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException cnfe) {
            NoClassDefFoundError ncdfe = new NoClassDefFoundError();
            ncdfe.initCause(cnfe);
            throw ncdfe;
        }
    }

    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind((bindingClass == null) ? bindingClass = loadClass(strings[0]) : bindingClass, this);
    }

    protected synchronized void unbindEvents() {
        domain.unbind((bindingClass == null) ? bindingClass = loadClass(strings[0]) : bindingClass, this);
        super.unbindEvents();
    }

    /**
     * With a hasher, the value bound is the hash of the username and password together, so the
     * query must compare against stored hashes. Without one, the raw password is bound.
     */
    private PreparedStatement prepareStatement(ValueEvent2 e, Connection con) throws SQLException {
        String u = e.getName();
        String p = e.getValue();
        if (hasher != null) {
            p = hasher.createHash(u, p);
        }
        NamedParameterStatement nps = new NamedParameterStatement();
        nps.addParameter(new StringParameter(usernameParam, u));
        nps.addParameter(new StringParameter(passwordParam, p));
        // the configured mode selects a callable or a plain prepared statement
        return (plainTextMode.equals(authMode)) ? nps.prepareCallStatement(sqlQuery, con) :
                nps.prepareStatement(sqlQuery, con);
    }

    /**
     * Wraps the result set and a name-substituting RegexpFilter in a ResultSetFilter, so the data
     * store request can draw values from the matched row. Skipped when the event is disabled or no
     * data store is configured.
     */
    private void syncDataStore(ValueEvent2 e, ResultSet rs) throws HandleException {
        if (e.isEnabled() && (dataStore != null)) {
            RegexpFilter regexpFilter = new RegexpFilter(filterPattern, Matcher.quoteReplacement(e.getName()));
            ResultSetFilter filter = new ResultSetFilter(rs, regexpFilter);
            new AccountGetOrCreateRequest(domain, e.getName(), e.getValue(), filter,
                    dataStore).dispatch();
        }
    }

    // helpers for decoding the class's string constants
    private static char[] xorChars(final String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 42;
        return chars;
    }

    /**
     * XORs each character in place with one of five constants picked by index mod 5, then interns
     * the string.
     */
    private static String decodeString(final char[] c) {
        for (int i = 0, len = c.length; i < len; i++) {
            c[i] ^= ((i % 5) == 0) ? 63 : ((i % 5) == 1) ? 63 : ((i % 5) == 2) ? 87 : ((i % 5) == 3) ? 87 :
                    42;
        }
        return new String(c).intern();
    }

    private static final String[] strings;

    static {
        // The public constants are set here at class initialisation, so other classes see them
        // assigned before any instance exists.
        String[] string = new String[4];
        plainTextMode = decodeString(xorChars(""));
        filterPattern = decodeString(xorChars(""));
        passwordParam = decodeString(xorChars(""));
        usernameColumn = decodeString(xorChars(""));
        usernameParam = decodeString(xorChars(""));
        string[0] = decodeString(xorChars(""));
        string[1] = decodeString(xorChars(""));
        string[2] = decodeString(xorChars(""));
        string[3] = decodeString(xorChars(""));
        strings = string;
    }
}
