/*
 * Immutable request that carries a domain name and an array of ServiceDescriptors, alongside the
 * context and id kept by ManagerMsg. createOutgoing draws a fresh id from GetIdRequest, while the
 * public constructor accepts a given id, as the assembler's restore does. accept routes the
 * message to SetRestrictionServicesMsg$Handler. The text returned by getName and
 * getParametersString comes from two constants computed during class initialization.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetRestrictionServicesMsg extends ManagerMsg {

    /**
     * Both entries are built in order when the class initializes.
     */
    private static final String[] STRINGS = {decode(prepare("")), decode(prepare(""))};

    private final String domainName;
    private final ServiceDescriptor[] descriptors;

    public static SetRestrictionServicesMsg createOutgoing(SessionContext context, String domainName, ServiceDescriptor[] descriptors) {
        // Fires the id request first and reads getId from its result, then constructs the message
        // with that id.
        return new SetRestrictionServicesMsg(context, new GetIdRequest(context).fire().getId(), domainName, descriptors);
    }

    public SetRestrictionServicesMsg(SessionContext context, long id, String domainName, ServiceDescriptor[] descriptors) {
        super(context, id);
        // Assert.notNull checks the domain name and the array reference. The array's elements are
        // not checked, so an array holding null entries is still accepted.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptors);
        // The array reference is stored as given, not copied, so later changes to the caller's
        // array show through this message.
        this.descriptors = descriptors;
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor[] getDescriptors() {
        // Returns the internal array itself; a caller that writes into it changes the message's
        // contents.
        return descriptors;
    }

    public String getName() {
        return STRINGS[0];
    }

    public String getParametersString() {
        // Appends the inherited id to the second constant: id 7 adds the character 7 to the end.
        return STRINGS[1] + id;
    }

    /**
     * A handler that is not a SetRestrictionServicesMsg$Handler makes this cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SetRestrictionServicesMsg$Handler) handler).handle(this);
    }

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // A single character is XORed with 0x55; any other length passes through.
            chars[0] ^= 0x55;
        }
        return chars;
    }

    // Unmasks an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 4 falls to the default branch with key 85, and index 5 wraps back to key 51.
            // The same pass run twice is the identity.
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one instance.
        return new String(chars).intern();
    }
}
