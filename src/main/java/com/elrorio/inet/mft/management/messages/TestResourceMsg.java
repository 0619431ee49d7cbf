/*
 * Manager message carrying one non-null ResourceDescriptor. createOutgoing gets a new id from a
 * GetIdRequest, while the constructor takes a known id, as the assembler's restore does. accept
 * passes the message to a TestResourceMsg$Handler. Unlike the service messages, getName reads the
 * second label and getParametersString reads the first. Both labels are rewritten in place by the
 * static initializer when the class loads.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class TestResourceMsg
    extends ManagerMsg {

    /**
     * Never null, because the constructor asserts it.
     */
    private final ResourceDescriptor descriptor;

    /**
     * Filled lazily by TestResourceMsg$Assembler.getMessageClass.
     */
    static Class messageClass;

    public static TestResourceMsg createOutgoing(SessionContext context, ResourceDescriptor descriptor) {
        // The id is fetched by firing a GetIdRequest on the same context.
        return new TestResourceMsg(context, new GetIdRequest(context).fire().getId(), descriptor);
    }

    public TestResourceMsg(SessionContext context, long id, ResourceDescriptor descriptor) {
        super(context, id);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        // This class uses index 1 for the name, the reverse of the index order in
        // getParametersString.
        return labels[1];
    }

    /**
     * Appends the message id after the first label, so an id of 3 ends the string with "3".
     */
    public String getParametersString() {
        StringBuffer b = new StringBuffer();
        b.append(labels[0]);
        b.append(id);
        return b.toString();
    }

    /**
     * A ClassCastException is thrown if the handler does not implement TestResourceMsg$Handler.
     */
    protected void accept(EventHandler eventHandler) {
        ((TestResourceMsg$Handler)eventHandler).handle(this);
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
     * Only a one-character string gets an extra XOR with 0x1d before the positional pass.
     */
    private static char[] charsFromString(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x1d);
        }

        return chars;
    }

    /**
     * The keys cycle '*', '[', 'w', '}', 29 by index modulo 5, so index 4 uses 29. The chars are
     * changed in place and the result is interned.
     */
    private static String xorDecode(char[] chars) {
        int keyLength = 5;

        for (int i = 0, count = chars.length; i < count; i++) {
            char decodedChar = chars[i];
            switch (i % keyLength) {
                case 0: decodedChar = (char) (chars[i] ^ '*'); break;
                case 1: decodedChar = (char) (chars[i] ^ '['); break;
                case 2: decodedChar = (char) (chars[i] ^ 'w'); break;
                case 3: decodedChar = (char) (chars[i] ^ '}'); break;
                default: decodedChar = (char) (chars[i] ^ 29);
            }
            chars[i] = decodedChar;
        }

        return new String(chars).intern();
    }

}
