/*
 * Authenticates a login event by binding to an LDAP server through JNDI with a principal built
 * from a configured template and the escaped login name, then listing the root context. On success
 * it raises an AuthenticationEvent for the domain, may dispatch a get-or-create request to the
 * account data store, and marks the event handled. Host, port, TLS flag, template, data store and
 * the empty-password option come from the LimitsReader in the constructor, and writeTo returns all
 * of them except the empty-password option. JNDI environment keys and values are constants
 * assigned during class initialisation.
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
import com.elrorio.util.RegexpFilter;
import com.elrorio.util.event.HandleException;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.naming.NameNotFoundException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class LdapAuthenticator extends AbstractAuthenticationModule
        implements Authenticator {

    /**
     * Environment values used by buildEnvironment; the last two entries are added only when
     * useStartTls is set.
     */
    private static final String initialContextFactory;
    private static final String authMethod;
    private static final String securityAuthKey;
    private static final String securityAuthValue;
    private static final String startTlsValue;
    /**
     * MessageFormat pattern taking the host as {0} and the port as {1}.
     */
    private static final String urlPattern;
    /**
     * Regex whose matches in filterTemplate are replaced by the escaped name, and which
     * syncDataStore reuses for RegexpFilter.
     */
    private static final String placeholderPattern;

    private final String host;
    private final int port;
    private final boolean useStartTls;
    private final String filterTemplate;
    private final String providerUrl;
    private final AccountProvider dataStore;
    /**
     * When false, verifyLogin rejects an empty password before any server contact.
     */
    private final boolean allowEmptyPassword;

    /**
     * The port is checked against the bounds 0 and 65536 before the URL is built. The provider URL
     * is formatted once here and reused for every login.
     */
    public LdapAuthenticator(Domain domain, LimitsReader accountFactory) {
        super(domain);
        host = accountFactory.getUsername();
        Assert.isValidString(host);
        port = accountFactory.getMaxConnections();
        Assert.inRangeExclusive(port, 0L, 65536L, strings[2]);
        useStartTls = accountFactory.isEnabled();
        filterTemplate = accountFactory.getPassword();
        Assert.isValidString(filterTemplate);
        // The port is passed as a string because MessageFormat would format a number with locale
        // grouping, turning 10389 into "10,389" in the URL.
        providerUrl = new MessageFormat(urlPattern).format(new Object[]{host, Integer.toString(port)});
        dataStore = accountFactory.getAccount();
        allowEmptyPassword = accountFactory.isRecursive();
        logger.log(Level.INFO, strings[1] + this.domain);
        bindEvents();
    }

    public void writeTo(LimitsWriter accountFactory) {
        accountFactory.setUsername(host);
        accountFactory.setMaxConnections(port);
        accountFactory.setEnabled(useStartTls);
        accountFactory.setPassword(filterTemplate);
        accountFactory.setAccount(dataStore);
    }

    /**
     * Same order and error mapping as the database authenticator: bind check, authentication
     * event, data store sync, then setHandled only if all succeed.
     */
    public void onEvent(ValueEvent2 e) {
        try {
            verifyLogin(e);
            new AuthenticationEvent(domain, null, e.getValue().toCharArray()).authenticate();
            syncDataStore(e);
            e.setHandled();
        } catch (AuthenticationFailedException afe) {
            e.setError(new DefaultException());
        } catch (ErrorDetails ede) {
            e.setError(new DefaultVariant());
        } catch (Exception ex) {
            logger.log(Level.INFO, strings[10], ex);
            e.setError(new ChainedException(ex));
        }
    }

    public String toString() {
        return strings[0];
    }

    /**
     * Resolved from strings[3] on first use and shared by all instances.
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
        domain.bind((bindingClass == null) ? bindingClass = loadClass(strings[3]) : bindingClass, this);
    }

    protected synchronized void unbindEvents() {
        domain.unbind((bindingClass == null) ? bindingClass = loadClass(strings[3]) : bindingClass, this);
        super.unbindEvents();
    }

    /**
     * A new directory context is opened for each login and never reused, and every failure path
     * ends in AuthenticationFailedException.
     */
    private void verifyLogin(ValueEvent2 e) throws AuthenticationFailedException {
        if (!allowEmptyPassword && (e.getValue().length() == 0)) {
            throw new AuthenticationFailedException();
        }
        DirContext context = null;
        try {
            Hashtable env = buildEnvironment(e);
            context = new InitialDirContext(env);
            // Listing the root performs an operation on the server after the context is created.
            context.list("");
        } catch (NameNotFoundException nnfe) {
            // once the context was created, a missing entry does not fail the login
            if (context == null) {
                throw new AuthenticationFailedException();
            }
        } catch (Exception ex) {
            throw new AuthenticationFailedException();
        } finally {
            // Runs on every path, including when the constructor failed and context is still null.
            LdapEscaper.closeContext(context);
        }
    }

    /**
     * Builds a fresh table per call because it carries the event's credentials.
     */
    private Hashtable buildEnvironment(ValueEvent2 e) {
        Hashtable env = new Hashtable();
        env.put(strings[5], initialContextFactory);
        env.put(strings[8], providerUrl);
        env.put(strings[6], authMethod);
        // The principal is the template filled with the escaped login name, and the event value is
        // stored alongside it as the credential.
        env.put(strings[7], buildFilter(e));
        env.put(strings[9], e.getValue());
        if (useStartTls) {
            env.put(securityAuthKey, securityAuthValue);
            env.put(strings[4], startTlsValue);
        }
        return env;
    }

    /**
     * The name is escaped for LDAP distinguished names first, then quoted so that characters such
     * as $ or \ are inserted literally by replaceAll. For example, a template containing the
     * placeholder once yields one substituted copy of the escaped name.
     */
    private String buildFilter(ValueEvent2 e) {
        String name = LdapEscaper.escapeDn(e.getName());
        return filterTemplate.replaceAll(placeholderPattern, Matcher.quoteReplacement(name));
    }

    /**
     * Skipped when the event is disabled or no data store is configured.
     */
    private void syncDataStore(ValueEvent2 e) throws HandleException {
        if (e.isEnabled() && (dataStore != null)) {
            new AccountGetOrCreateRequest(domain, e.getName(), e.getValue(),
                    new RegexpFilter(placeholderPattern, Matcher.quoteReplacement(e.getName())), dataStore).dispatch();
        }
    }

    // helpers for decoding the class's string constants
    private static char[] xorChars(final String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 90;
        return chars;
    }

    /**
     * XORs each character in place with one of five constants cycling by index mod 5, then interns
     * the result.
     */
    private static String decodeString(final char[] c) {
        for (int i = 0, len = c.length; i < len; i++) {
            c[i] ^= ((i % 5) == 0) ? 89 : ((i % 5) == 1) ? 22 : ((i % 5) == 2) ? 3 : ((i % 5) == 3) ? 33 :
                    90;
        }
        return new String(c).intern();
    }

    private static final String[] strings;

    static {
        // All seven constants and eleven table entries are set here before any constructor can
        // run.
        String[] string = new String[11];
        securityAuthValue = decodeString(xorChars(""));
        placeholderPattern = decodeString(xorChars(""));
        initialContextFactory = decodeString(xorChars(""));
        securityAuthKey = decodeString(xorChars(""));
        authMethod = decodeString(xorChars(""));
        urlPattern = decodeString(xorChars(""));
        startTlsValue = decodeString(xorChars(""));
        string[0] = decodeString(xorChars(""));
        string[1] = decodeString(xorChars(""));
        string[2] = decodeString(xorChars(""));
        string[3] = decodeString(xorChars(""));
        string[4] = decodeString(xorChars(""));
        string[5] = decodeString(xorChars(""));
        string[6] = decodeString(xorChars(""));
        string[7] = decodeString(xorChars(""));
        string[8] = decodeString(xorChars(""));
        string[9] = decodeString(xorChars(""));
        string[10] = decodeString(xorChars(""));
        strings = string;
    }
}
