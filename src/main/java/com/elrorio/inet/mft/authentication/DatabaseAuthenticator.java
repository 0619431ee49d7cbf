/*
 * Authenticates a login event by opening a JDBC connection with the event's name and value as
 * credentials and closing it at once. On success it raises an AuthenticationEvent for the domain,
 * may dispatch a get-or-create request to the configured account data store, and marks the event
 * handled. The constructor reads the URL and data store from the provider and registers the
 * instance with the domain through bindEvents. writeTo hands the same two values back. Every
 * failure is reported on the event as an error object instead of being thrown.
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

import java.util.logging.Level;
import java.util.regex.Matcher;

public class DatabaseAuthenticator extends AbstractAuthenticationModule
        implements Authenticator {

    /**
     * Regex passed to RegexpFilter in syncDataStore, with the login name as replacement; set once
     * at class initialisation.
     */
    private static final String filterPattern;

    private final String connectionUrl;
    private final AccountProvider dataStore;

    /**
     * The URL is checked by Assert before the data store is read, and bindEvents runs last so the
     * instance is registered only after both final fields are set.
     */
    public DatabaseAuthenticator(Domain domain, UsernameProvider accountFactory) {
        super(domain);
        connectionUrl = accountFactory.getUsername();
        Assert.isValidString(connectionUrl);
        dataStore = accountFactory.getAccount();
        logger.log(Level.INFO, strings[0] + this.domain);
        bindEvents();
    }

    public void writeTo(UsernameReceiver accountFactory) {
        accountFactory.setUsername(connectionUrl);
        accountFactory.setAccount(dataStore);
    }

    /**
     * The steps run in order and setHandled is reached only if all of them succeed. The narrower
     * catches must stay ahead of the general one, or those failures would be logged and wrapped as
     * ChainedException.
     */
    public void onEvent(ValueEvent2 e) {
        try {
            verifyConnection(e);
            new AuthenticationEvent(domain, null, e.getValue().toCharArray()).authenticate();
            syncDataStore(e);
            e.setHandled();
        } catch (AuthenticationFailedException afe) {
            e.setError(new DefaultException());
        } catch (ErrorDetails ede) {
            e.setError(new DefaultVariant());
        } catch (Exception ex) {
            logger.log(Level.INFO, strings[1], ex);
            e.setError(new ChainedException(ex));
        }
    }

    public String toString() {
        return strings[2];
    }

    /**
     * Class resolved from strings[3] on the first bind or unbind and then cached for every
     * instance.
     */
    static Class bindingClass;
    /**
     * Converts ClassNotFoundException into the unchecked NoClassDefFoundError with the original as
     * cause, so bindEvents and unbindEvents need no throws clause.
     */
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
        domain.bind((bindingClass == null) ? bindingClass = loadClass(strings[3]) : bindingClass, this);
    }

    /**
     * Mirrors bindEvents by removing the domain binding before the superclass unbinding.
     */
    protected synchronized void unbindEvents() {
        domain.unbind((bindingClass == null) ? bindingClass = loadClass(strings[3]) : bindingClass, this);
        super.unbindEvents();
    }

    /**
     * Any exception from opening or closing the connection becomes AuthenticationFailedException,
     * so a wrong password and an unreachable database are reported the same way.
     */
    private void verifyConnection(ValueEvent2 e) throws AuthenticationFailedException {
        try {
            DBTools.getConnection(connectionUrl, e.getName(), e.getValue()).close();
        } catch (Exception ex) {
            throw new AuthenticationFailedException();
        }
    }

    /**
     * Runs only when the event is enabled and a data store is configured. quoteReplacement escapes
     * the name so that "a$1" is inserted as written rather than read as a group reference.
     */
    private void syncDataStore(ValueEvent2 e) throws Exception {
        if (e.isEnabled() && (dataStore != null)) {
            new AccountGetOrCreateRequest(domain, e.getName(), e.getValue(),
                    new RegexpFilter(filterPattern, Matcher.quoteReplacement(e.getName())), dataStore).dispatch();
        }
    }

    // helpers for decoding the class's string constants
    private static char[] xorChars(final String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 102;
        return chars;
    }

    /**
     * XORs each character in place with one of five constants chosen by index mod 5 (index 7 uses
     * the one for position 2), then interns the result.
     */
    private static String decodeString(final char[] c) {
        for (int i = 0, len = c.length; i < len; i++) {
            c[i] ^= ((i % 5) == 0) ? 73 : ((i % 5) == 1) ? 56 : ((i % 5) == 2) ? 102 : ((i % 5) == 3) ? 124 :
                    102;
        }
        return new String(c).intern();
    }

    private static final String[] strings;

    static {
        // Every constant is produced here at class initialisation, and the array is assigned to
        // strings only after all four slots are filled.
        String[] string = new String[4];
        filterPattern = decodeString(xorChars(""));
        string[0] = decodeString(xorChars(""));
        string[1] = decodeString(xorChars(""));
        string[2] = decodeString(xorChars(""));
        string[3] = decodeString(xorChars(""));
        strings = string;
    }
}
