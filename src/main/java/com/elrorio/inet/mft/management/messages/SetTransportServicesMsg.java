/*
 * Carries a domain name together with arrays of service descriptors and configurations, as a
 * ManagerMsg with a context and numeric id. createOutgoing obtains a fresh id by firing a
 * GetIdRequest. The assembler instead calls the public constructor with an id read from the
 * stream. The static messageClass field is shared with SetTransportServicesMsg$Assembler, which
 * fills it through loadClass. accept hands the message to a SetTransportServicesMsg$Handler, and
 * getName and getParametersString return text built from the decoded string table.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetTransportServicesMsg extends ManagerMsg {

    /**
     * The three fields are final and set once in the constructor, each after passing
     * Assert.notNull.
     */
    private final String domainName;
    private final ServiceDescriptor[] descriptors;
    private final Configuration[] configurations;
    /**
     * Package-visible cache written lazily by the assembler's getMessageClass; it stays null until
     * that first call.
     */
    static Class messageClass;
    private static final String[] strings = {decode(toMaskedChars("")),
            decode(toMaskedChars(""))};

    public static SetTransportServicesMsg createOutgoing(SessionContext context,
                                                         String domainName,
                                                         ServiceDescriptor[] descriptors,
                                                         Configuration[] configurations) {
        // The id is whatever the GetIdRequest fired on the same context returns.
        return new SetTransportServicesMsg(
                context, new GetIdRequest(context).fire().getId(),
                domainName, descriptors, configurations
        );
    }

    public SetTransportServicesMsg(SessionContext context, long id, String domainName,
                                   ServiceDescriptor[] descriptors,
                                   Configuration[] configurations) {
        super(context, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
        Assert.notNull(configurations);
        this.configurations = configurations;
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * Returns the array stored in the message, not a copy, so a caller's changes to it are seen by
     * later store calls.
     */
    public ServiceDescriptor[] getDescriptors() {
        return descriptors;
    }

    public Configuration[] getConfigurations() {
        return configurations;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Appends the message id to strings[1]; with id 42 the result is strings[1] followed by
        // the characters 42.
        return new StringBuffer().append(strings[1]).append(id).toString();
    }

    /**
     * Casts the handler to SetTransportServicesMsg$Handler, so passing any other EventHandler type
     * raises ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((SetTransportServicesMsg$Handler) eventHandler).handle(this);
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e) {
            // Wraps the checked ClassNotFoundException as the cause of an unchecked
            // NoClassDefFoundError, so callers such as getMessageClass need no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toMaskedChars(String s) {
        char[] cs = s.toCharArray();
        // Only a one-character string gets the extra XOR with 0x43.
        if (cs.length == 1) {
            cs[0] ^= 0x43;
        }
        return cs;
    }

    // Reverses the XOR masking applied to the embedded string constants.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            // Index 5 wraps to case 0 and key 16, and index 8 goes to case 3 and key 87.
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 67;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
