/*
 * Manager message carrying a web configuration, its default cipher names, the login resources and
 * the logo bytes. The constructor asserts that all four are non-null. Unlike the test messages, it
 * has no factory that fetches an id, so every caller must supply one. The getters hand back the
 * stored references, arrays included. accept passes the message to a WebConfigurationMsg$Handler.
 * The static labels array is rewritten in place when the class loads.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventHandler;

public class WebConfigurationMsg
    extends ManagerMsg {

    /**
     * Never null, because the constructor asserts it. The same holds for the three fields below.
     */
    private final WebConfiguration configuration;
    private final String[] defaultCiphers;
    private final TaggedProperties[] loginResources;
    private final byte[] logo;

    /**
     * Filled lazily by WebConfigurationMsg$Assembler.getMessageClass.
     */
    static Class messageClass;

    /**
     * The arrays are kept as passed, not copied, so later changes to them by the caller show up in
     * this message.
     */
    public WebConfigurationMsg(SessionContext context, long id, WebConfiguration configuration, String[] defaultCiphers, TaggedProperties[] loginResources, byte[] logo) {
        super(context, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(defaultCiphers);
        this.defaultCiphers = defaultCiphers;
        Assert.notNull(loginResources);
        this.loginResources = loginResources;
        // An empty logo array passes this check; only null is rejected.
        Assert.notNull(logo);
        this.logo = logo;
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Returns the internal array itself, so a caller that edits it changes what the assembler
     * later writes.
     */
    public String[] getDefaultCiphers() {
        return defaultCiphers;
    }

    public TaggedProperties[] getLoginResources() {
        return loginResources;
    }

    public byte[] getLogo() {
        return logo;
    }

    /**
     * This class uses index 1 for the name and index 0 for the parameters prefix.
     */
    public String getName() {
        return labels[1];
    }

    /**
     * Appends the message id after the first label, so an id of 12 ends the string with "12".
     */
    public String getParametersString() {
        StringBuffer b = new StringBuffer();
        b.append(labels[0]);
        b.append(id);
        return b.toString();
    }

    /**
     * A ClassCastException is thrown if the handler does not implement
     * WebConfigurationMsg$Handler.
     */
    protected void accept(EventHandler eventHandler) {
        ((WebConfigurationMsg$Handler)eventHandler).handle(this);
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError, keeping the original as
     * its cause.
     */
    static Class classForName(String className) {
        Class clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(exception);
        }
        return clazz;
    }


    /**
     * Rewritten in place by the static block below during class initialization.
     */
    private static final String[] labels = new String[] {"", ""};

    static {
        for (int i = 0; i < labels.length; i++) {
            labels[i] = xorDecode(charsFromString(labels[i]));
        }
    }

    /**
     * Only a one-character string gets an extra XOR with 0x39 before the positional pass.
     */
    private static char[] charsFromString(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x39);
        }

        return chars;
    }

    /**
     * The keys cycle 'Y', 'v', 'k', '$', 57 by index modulo 5, so index 3 uses '$'. The chars are
     * changed in place and the result is interned.
     */
    private static String xorDecode(char[] chars) {
        int keyLength = 5;

        for (int i = 0, count = chars.length; i < count; i++) {
            char decodedChar = chars[i];
            switch (i % keyLength) {
                case 0: decodedChar = (char) (chars[i] ^ 'Y'); break;
                case 1: decodedChar = (char) (chars[i] ^ 'v'); break;
                case 2: decodedChar = (char) (chars[i] ^ 'k'); break;
                case 3: decodedChar = (char) (chars[i] ^ '$'); break;
                default: decodedChar = (char) (chars[i] ^ 57);
            }
            chars[i] = decodedChar;
        }

        return new String(chars).intern();
    }

}
