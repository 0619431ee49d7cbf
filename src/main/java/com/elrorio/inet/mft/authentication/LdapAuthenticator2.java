/*
 * Authenticates users against an LDAP directory. For each credential event it opens a directory
 * connection and searches below a base entry with a filter, made by filling a template with the
 * escaped user name and the escaped, optionally hashed, password; any matching entry counts as
 * success. On success it fires an authentication event for the domain and, when the event is
 * enabled and an account store is set, dispatches a get-or-create request for the user. Settings
 * are read once in the constructor and turned into one shared JNDI environment, and writeSettings
 * writes them back with the same field mapping. The instance registers itself with its domain at
 * the end of construction.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.Authenticator;
import com.elrorio.inet.ChainedException;
import com.elrorio.inet.DefaultException;
import com.elrorio.inet.DefaultVariant;
import com.elrorio.inet.ValueEvent2;
import com.elrorio.inet.mft.AuthenticationEvent;
import com.elrorio.inet.mft.ErrorDetails;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.AccountProvider;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountGetOrCreateRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.RegexpFilter;
import com.elrorio.util.event.HandleException;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.naming.NamingEnumeration;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

/**
 * Authentication module that verifies user credentials by searching an LDAP
 * directory with a filter built from the user name and password.
 */

public class LdapAuthenticator2 extends AbstractAuthenticationModule implements Authenticator {

    // constants ---------------------------------------------------------------

    private static final String defaultEnvValue;

    private static final String extraEnvValue;

    private static final String bindEnvKey;

    private static final String bindEnvValue;

    private static final String bindModeValue;

    /**
     * Same value as SearchControls.SUBTREE_SCOPE, so searches cover the base entry and everything
     * below it.
     */
    private static final int SUBTREE_SCOPE = 2;

    private static final String urlPattern;

    private static final String usernamePlaceholder;

    private static final String passwordPlaceholder;

    // fields ------------------------------------------------------------------

    private final String ldapHost;

    private final int ldapPort;

    private final boolean bindRequired;

    private final String bindUser;

    private final String bindPassword;

    private final String baseDn;

    private final String filterTemplate;

    /**
     * Built once in the constructor and reused by every verifyCredentials call, so settings
     * changes need a new instance.
     */
    private final Hashtable environment;

    private final SearchControls searchControls;

    private final AccountProvider store;

    private final Hasher hasher;

    // constructors ------------------------------------------------------------

    /**
     * Constructs a new LdapAuthenticator2 for the specified domain using the
     * given settings.
     *
     * @param domain  {@link Domain} that created this authenticator
     * @param account {@link ExtendedAccountReader} providing the settings
     */
    public LdapAuthenticator2(Domain domain,
                              ExtendedAccountReader account) {
        // Each setting comes from a reader getter whose name differs from its use here, for
        // example the host from getUsername; writeSettings mirrors this mapping and must be kept
        // in step with it.
        super(domain);
        ldapHost = account.getUsername();
        Assert.isValidString(ldapHost);
        ldapPort = account.getMaxConnections();
        // The port is checked against the bounds 0 and 65536 before it is put into the connection
        // URL.
        Assert.inRangeExclusive(ldapPort, 0L, 65536L, strings[9]);
        bindRequired = account.isEnabled();
        bindUser = account.getPassword();
        Assert.isValidString(bindUser);
        bindPassword = account.getHomeDirectory();
        Assert.notNull(bindPassword);
        baseDn = account.getRootDirectory();
        Assert.notNull(baseDn);
        filterTemplate = account.getSalt();
        Assert.isValidString(filterTemplate);
        // Must run after host, port, bind user, bind password and bindRequired are assigned,
        // because buildEnvironment reads them.
        environment = buildEnvironment();
        searchControls = new SearchControls();
        searchControls.setSearchScope(SUBTREE_SCOPE);
        store = account.getAccount();
        hasher = account.getHasher();
        logger.log(
                Level.INFO,
                strings[10] + domain);
        // Registration comes last, so the domain never sees a half-built instance.
        bindEvents();
    }

    /**
     * Passes this module's settings to the given writer.
     */
    public void writeSettings(ExtendedAccountWriter writer) {
        // Writes each value back through the same mismatched setter that the constructor read it
        // from, so a module rebuilt from the writer gets identical settings.
        writer.setUsername(ldapHost);
        writer.setMaxConnections(ldapPort);
        writer.setEnabled(bindRequired);
        writer.setPassword(bindUser);
        writer.setHomeDirectory(bindPassword);
        writer.setRootDirectory(baseDn);
        writer.setSalt(filterTemplate);
        writer.setAccount(store);
        writer.setHasher(hasher);
    }

    // Authenticator implementation --------------------------------------------

    /**
     * {@inheritDoc}
     */
    public void onEvent(ValueEvent2 authEvent) {
        // Order matters: the directory check must pass before the domain authentication fires, and
        // the datastore update runs only after both; an exception at any step skips setHandled.
        try {
            verifyCredentials(authEvent);
            // Only the credential value is passed here, as a char array, with a null second
            // argument.
            new AuthenticationEvent(domain, null, authEvent.getValue().toCharArray()).authenticate();
            updateDatastore(authEvent);
            authEvent.setHandled();
        } catch (AuthenticationFailedException e) {
            // A search with no matching entry lands here and is reported as a plain failure, not
            // logged.
            authEvent.setError(new DefaultException());
        } catch (ErrorDetails e) {
            authEvent.setError(new DefaultVariant());
        } catch (Exception e) {
            // Any other failure, such as a connection or naming error or a failed datastore
            // dispatch, is logged and wrapped so the caller keeps the cause.
            logger.log(
                    Level.INFO,
                    strings[8],
                    e);
            authEvent.setError(new ChainedException(e));
        }
    }

    public String toString() {
        return strings[0];
    }

    // AbstractAuthenticationModule overrides ----------------------------------

    /**
     * {@inheritDoc}
     */
    protected synchronized void bindEvents() {
        super.bindEvents();
        // The handler class is loaded on first use and cached in the static field, then the same
        // class object serves both bind and unbind.
        domain.bind(handlerClass == null ? (handlerClass =
                loadClass(strings[7])) : handlerClass, this);
    }

    /**
     * {@inheritDoc}
     */
    protected synchronized void unbindEvents() {
        // Unbinds before the superclass, the reverse of bindEvents.
        domain.unbind(handlerClass == null ? (handlerClass =
                loadClass(strings[7])) : handlerClass, this);
        super.unbindEvents();
    }

    // private methods ---------------------------------------------------------

    /**
     * Searches the directory for an entry matching the supplied credentials.
     * This method releases the Context and NamingEnumeration resources, but
     * still throws exceptions back to the caller, including when no entry
     * matches.
     */
    private void verifyCredentials(ValueEvent2 authEvent) throws Exception {
        DirContext context = null;
        NamingEnumeration enumeration = null;
        try {
            // A new connection per attempt, using the shared environment.
            context = new InitialDirContext(environment);
            String filter = buildSearchFilter(authEvent);
            enumeration = context.search(baseDn, filter, searchControls);
            // An empty result means the credentials matched no entry.
            if (!enumeration.hasMore()) throw new AuthenticationFailedException();
            // Only the first match is consumed; further matches are ignored.
            enumeration.next();
        } finally {
            // The finally block runs even when creating the context or the search threw, so either
            // reference may still be null here.
            LdapEscaper.closeEnumeration(enumeration);
            LdapEscaper.closeContext(context);
        }
    }

    private Hashtable buildEnvironment() {
        Hashtable env = new Hashtable();
        env.put(strings[1], defaultEnvValue);
        MessageFormat urlFormat = new MessageFormat(urlPattern);
        // The port is passed as a string; as an Integer, MessageFormat would apply number
        // grouping, turning 10389 into "10,389" in the URL.
        String url =
                urlFormat.format(new Object[]{ldapHost, Integer.toString(ldapPort)});
        env.put(strings[3], url);
        env.put(strings[4], extraEnvValue);
        env.put(strings[2], bindUser);
        env.put(strings[6], bindPassword);
        // The two extra entries are added only when bindRequired is set; the bind user and
        // password entries are always present.
        if (bindRequired) {
            env.put(bindEnvKey, bindEnvValue);
            env.put(strings[5], bindModeValue);
        }
        return env;
    }

    private String buildSearchFilter(ValueEvent2 authEvent) {
        String name = LdapEscaper.escapeFilter(authEvent.getName());
        String value = LdapEscaper.escapeFilter(authEvent.getValue());
        // The hash is computed from the escaped name and escaped value, not the raw input.
        if (hasher != null) value = hasher.createHash(name, value);
        // Placeholders are regular expressions; quoteReplacement keeps a name like "a$1" literal
        // instead of being read as a group reference.
        return filterTemplate.replaceAll(usernamePlaceholder,
                Matcher.quoteReplacement(name)).replaceAll(passwordPlaceholder,
                Matcher.quoteReplacement(value));
    }

    private void updateDatastore(ValueEvent2 authEvent) throws HandleException {
        // Does nothing when the event is not enabled or no account store is set.
        if ((!authEvent.isEnabled()) || (store == null)) return;
        String name = authEvent.getName();
        // Unlike the search filter, the request gets the raw, unescaped name and value.
        AccountGetOrCreateRequest request = new AccountGetOrCreateRequest(domain,
                name,
                authEvent.getValue(),
                new RegexpFilter(
                        usernamePlaceholder,
                        Matcher.quoteReplacement(name)),
                store);
        request.dispatch();
    }

    /**
     * Loads the specified class by name.
     *
     * @throws NoClassDefFoundError
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an error while keeping it as the
            // cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    // class initializer ---------------------------------------------------

    private static final String[] strings;

    /**
     * Only a one-character input is changed, by XOR with a fixed key; longer inputs pass through
     * unchanged to xorString.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) ('[' ^ chars[0]);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, so the key pattern
     * repeats every five characters.
     */
    private static String xorString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; ++i) {
            char aChar = chars[i];
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (aChar ^ 'U');
                    break;

                case 1:
                    chars[i] = (char) (aChar ^ 16);
                    break;

                case 2:
                    chars[i] = (char) (aChar ^ 'b');
                    break;

                case 3:
                    chars[i] = (char) (aChar ^ 'i');
                    break;

                default:
                    chars[i] = (char) (aChar ^ '[');
                    break;
            }
        }

        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    static {
        // Runs before any instance exists, so the constructor and toString can index strings
        // freely; the array has 11 slots, indexed 0 to 10.
        String[] values = new String[11];
        urlPattern = xorString(xorChars(""));
        extraEnvValue = xorString(xorChars(""));
        bindModeValue = xorString(xorChars(""));
        bindEnvKey = xorString(xorChars(""));
        defaultEnvValue = xorString(xorChars(""));
        passwordPlaceholder = xorString(xorChars(""));
        bindEnvValue = xorString(xorChars(""));
        usernamePlaceholder = xorString(xorChars(""));
        values[0] = xorString(xorChars(""));
        values[1] = xorString(xorChars(""));
        values[2] = xorString(xorChars(""));
        values[3] = xorString(xorChars(""));
        values[4] = xorString(xorChars(""));
        values[5] = xorString(xorChars(""));
        values[6] = xorString(xorChars(""));
        values[7] = xorString(xorChars(""));
        values[8] = xorString(xorChars(""));
        values[9] = xorString(xorChars(""));
        values[10] = xorString(xorChars(""));
        // strings is published only after every slot is filled.
        strings = values;
    }

    /**
     * Has no initializer, so it stays null until bindEvents or unbindEvents first loads the class.
     */
    static Class handlerClass;
}
