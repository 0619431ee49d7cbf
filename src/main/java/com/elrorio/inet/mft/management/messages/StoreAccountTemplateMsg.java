/*
 * Manager message that carries a domain name and an account template, both required to be
 * non-null. createOutgoing gets a fresh id by firing a GetIdRequest on the session context.
 * Incoming messages are built by the assembler, using the id read off the stream. accept
 * dispatches the message to a StoreAccountTemplateMsg$Handler. The package-private class cache and
 * classForName serve the assembler's getMessageClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreAccountTemplateMsg extends ManagerMsg {

    private final String domainName;
    private final AccountTemplate template;
    /**
     * Filled on first use by StoreAccountTemplateMsg$Assembler.getMessageClass and read again on
     * later calls.
     */
    static Class accountTemplateMsgClass;
    /**
     * Index 1 is returned by getName. Index 0 prefixes the id in getParametersString.
     */
    private static final String[] strings = {decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};

    public static StoreAccountTemplateMsg createOutgoing(SessionContext context, String domainName, AccountTemplate template) {
            // Uses the id returned by firing a GetIdRequest on the same context, then lets the
            // constructor check the arguments.
            return new StoreAccountTemplateMsg(context,
                new GetIdRequest(context).fire().getId(), domainName, template);
    }

    public StoreAccountTemplateMsg(SessionContext context, long id, String domainName, AccountTemplate template) {
        super(context, id);
        // A null argument fails here through Assert, after super has already run.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(template);
        this.template = template;
    }

    public String getDomainName() {
        return domainName;
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // Concatenates the prefix with the numeric id; for id 12 the result is the prefix followed
        // by 12.
        return strings[0] + id;
    }

    /**
     * A handler that does not implement StoreAccountTemplateMsg$Handler causes a
     * ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((StoreAccountTemplateMsg$Handler)handler).handle(this);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an unchecked error and keeps the original exception
            // as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR before decoding.
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    // Decodes the obfuscated string constants with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        // Each char is XORed with the key for its index modulo 5; index 5 wraps back to the first
        // key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
