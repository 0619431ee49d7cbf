/*
 * A trigger binding that registers itself with the domain for one event class, resolved by name,
 * when it is built. It forwards each UserConnectEvent it handles to the inherited fireEvent, and
 * destroy unregisters it for the same class. The resolved Class is cached in a static field that
 * the constructor and destroy share.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;

public class UserConnectBinding extends AbstractTrigger implements UserConnectEvent.Handler {

    public UserConnectBinding(Domain domain) {
        super(domain);
        // The Class is looked up on first use and cached in userConnectClass for later instances;
        // a failed lookup throws NoClassDefFoundError.
        this.domain.bind(userConnectClass != null ? userConnectClass : (userConnectClass = classForName(eventClassName)), this);
    }

    public void destroy() {
        // Uses the same cached class as the constructor, so unbind removes the registration made
        // there.
        domain.unbind(userConnectClass != null ? userConnectClass : (userConnectClass = classForName(eventClassName)), this);
    }

    public void handle(UserConnectEvent event) {
        // Hands the event unchanged to AbstractTrigger's fireEvent.
        fireEvent(event);
    }

    /**
     * Lazily filled cache of the resolved event class, shared by all instances.
     */
    static Class userConnectClass;

    private static final String eventClassName = decodeString(toXorChars(""));

    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError with the original as cause,
     * so the constructor needs no try block.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
        }
    }

    /**
     * Flips the char with 0x31 only when the input has length one.
     */
    private static char[] toXorChars(String pwd) {
        char[] pc = pwd.toCharArray();
        if (pc.length == 1) {
            pc[0] ^= 0x31;
        }
        return pc;
    }

    /**
     * XORs each char with a mask chosen by index modulo 5, so indices 0 and 5 both use 1, then
     * interns the result.
     */
    private static String decodeString(char[] pc) {
        for (int i = 0, n = pc.length; i < n; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 1;
                    break;
                case 1:
                    mask = 17;
                    break;
                case 2:
                    mask = 105;
                    break;
                case 3:
                    mask = 8;
                    break;
                default:
                    mask = 49;
                    break;
            }
            pc[i] ^= mask;
        }
        return new String(pc).intern();
    }
}
