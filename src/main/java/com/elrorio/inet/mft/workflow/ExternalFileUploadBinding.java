/*
 * A trigger binding that registers itself with the domain for one event class, resolved by name,
 * when it is built. It passes each ExternalFileUploadEvent it handles to the inherited fireEvent,
 * and destroy unregisters it for the same class. The resolved Class is cached in a static field
 * that the constructor and destroy share.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadHandler;
import com.elrorio.util.event.Event;

public class ExternalFileUploadBinding extends AbstractTrigger implements ExternalFileUploadHandler {

    public ExternalFileUploadBinding(Domain domain) {
        super(domain);
        // The Class is looked up on first use and cached in uploadEventClass for later instances;
        // a failed lookup surfaces as NoClassDefFoundError from classForName.
        this.domain.bind(uploadEventClass != null ? uploadEventClass : (uploadEventClass = classForName(eventClassName)), this);
    }

    public void destroy() {
        // Resolves the same cached class as the constructor, so unbind removes exactly the
        // registration made there.
        domain.unbind(uploadEventClass != null ? uploadEventClass : (uploadEventClass = classForName(eventClassName)), this);
    }

    public void handle(ExternalFileUploadEvent event) {
        // Passes the event on unchanged to AbstractTrigger's fireEvent.
        fireEvent((Event) event);
    }

    /**
     * Lazily filled cache of the resolved event class, shared by all instances.
     */
    static Class uploadEventClass;

    private static final String eventClassName = decodeString(toXorChars(""));

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError with the
     * original as cause, so callers in constructors and initialisers need no try block.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
        }
    }

    /**
     * Flips the char with 66 only when the input has length one.
     */
    private static char[] toXorChars(String pwd) {
        char[] pc = pwd.toCharArray();
        if (pc.length == 1) {
            pc[0] ^= 66;
        }
        return pc;
    }

    /**
     * XORs each char with a mask chosen by index modulo 5, so indices 0 and 5 both use 75, then
     * interns the result.
     */
    private static String decodeString(char[] pc) {
        for (int i = 0, n = pc.length; i < n; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 75;
                    break;
                case 1:
                    mask = 47;
                    break;
                case 2:
                    mask = 1;
                    break;
                case 3:
                    mask = 89;
                    break;
                default:
                    mask = 66;
                    break;
            }
            pc[i] ^= mask;
        }
        return new String(pc).intern();
    }
}
