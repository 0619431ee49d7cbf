/*
 * Decides whether a remote address is allowed by walking an ordered list of IPAccessRule objects
 * and returning the allow flag of the first rule that matches. An address that no rule matches is
 * refused. Permission-check replies and secure connection permission requests both go through the
 * same isAddressAllowed check. An IPAccessRulesEvent replaces the list and always fires
 * IPAccessRulesUpdatedEvent with a snapshot, while an IPAccessRuleEvent puts one new rule at the
 * front and fires that event only when the rule was not already present. After construction, every
 * list access holds the instance lock.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.PermissionCheckRequest;
import com.elrorio.inet.PermissionDeniedException;
import com.elrorio.inet.ReplyListener;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.ssl.ConnectionPermissionRequest;
import com.elrorio.inet.ssl.SecureEventHandler;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

public class IPAccessController
        extends AbstractAuthenticationModule
        implements ReplyListener, SecureEventHandler, IPAccessRulesQueryListener, IPAccessRulesHandler, IPAccessRuleEventListener {

    static Class loginEventClass;

    static Class clientEventClass;

    static Class connectEventClass;

    static Class ruleUpdateEventClass;

    static Class settingsEventClass;

    /**
     * Order matters because the first match wins, and a rule added alone goes to index 0 so it
     * takes precedence over every existing rule.
     */
    private final List rules;

    /**
     * Entry 0 prefixes the startup log line, and entries 1 to 5 name the event classes bound in
     * bindEvents.
     */
    private static final String[] names = new String[]{
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    public IPAccessController(EventContext eventContext, IPAccessRule[] rules) {
        super(eventContext);
        Assert.notNull(rules);
        // The array is copied into a mutable ArrayList, so later changes to the list never write
        // through to the caller's array.
        this.rules = new ArrayList(Arrays.asList(rules));
        logger.log(Level.INFO, names[0] + context);
        bindEvents();
    }

    /**
     * Returns a new array on each call, so callers cannot change the live list through it.
     */
    public synchronized IPAccessRule[] getRules() {
        return (IPAccessRule[]) rules.toArray(new IPAccessRule[rules.size()]);
    }

    public void onReply(PermissionCheckRequest checkRequest) {
        // The request's permission value is used as the address to check, after the same
        // normalization that isAddressAllowed applies.
        if (!isAddressAllowed(checkRequest.getPermission())) {
            checkRequest.setDenied(new PermissionDeniedException());
        }
    }

    public void onPermissionRequest(ConnectionPermissionRequest connectionPermissionRequest) {
        if (!isAddressAllowed(connectionPermissionRequest.getTargetConnection().getRemoteAddress())) {
            connectionPermissionRequest.setDenied(new PermissionDeniedException());
        }
    }

    public void onIPAccessRulesQuery(IPAccessRulesQueryEvent queryEvent) {
        queryEvent.setRules(getRules());
    }

    /**
     * The clear and addAll run in one locked step, so no check ever sees a half-built list; the
     * update event is fired outside the lock from a fresh snapshot. Duplicates in the incoming
     * array are kept.
     */
    public void handleAccessRules(IPAccessRulesEvent ipAccessRulesEvent) {
        IPAccessRule[] accessRules = ipAccessRulesEvent.getRules();
        synchronized (this) {
            rules.clear();
            rules.addAll(Arrays.asList(accessRules));
        }
        new IPAccessRulesUpdatedEvent(context, getRules()).fire();
        ipAccessRulesEvent.setHandled();
    }

    public void onIPAccessRuleEvent(IPAccessRuleEvent ipAccessRuleEvent) {
        IPAccessRule rule = ipAccessRuleEvent.getRule();
        boolean changed = false;
        synchronized (this) {
            // contains relies on IPAccessRule.equals, and a rule already present anywhere in the
            // list is left where it is rather than moved to the front.
            if (!rules.contains(rule)) {
                rules.add(0, rule);
                changed = true;
            }
        }
        // The event is fired after the lock is released, so listeners do not run while this
        // object's monitor is held. The incoming event is marked handled whether or not the list
        // changed.
        if (changed) {
            new IPAccessRulesUpdatedEvent(context, getRules()).fire();
        }
        ipAccessRuleEvent.setHandled();
    }

    /**
     * Adds five registrations after the base class's own, and unbindEvents removes them in the
     * same order before calling the base class.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(settingsEventClass == null ? (settingsEventClass = loadClass(names[4])) : settingsEventClass, this);
        context.bind(ruleUpdateEventClass == null ? (ruleUpdateEventClass = loadClass(names[5])) : ruleUpdateEventClass, this);
        context.bind(connectEventClass == null ? (connectEventClass = loadClass(names[2])) : connectEventClass, this);
        context.bind(clientEventClass == null ? (clientEventClass = loadClass(names[3])) : clientEventClass, this);
        context.bind(loginEventClass == null ? (loginEventClass = loadClass(names[1])) : loginEventClass, this);
    }

    protected synchronized void unbindEvents() {
        context.unbind(settingsEventClass == null ? (settingsEventClass = loadClass(names[4])) : settingsEventClass,this);
        context.unbind(ruleUpdateEventClass == null ? (ruleUpdateEventClass = loadClass(names[5])) : ruleUpdateEventClass,this);
        context.unbind(connectEventClass == null ? (connectEventClass = loadClass(names[2])) : connectEventClass,this);
        context.unbind(clientEventClass == null ? (clientEventClass = loadClass(names[3])) : clientEventClass,this);
        context.unbind(loginEventClass == null ? (loginEventClass = loadClass(names[1])) : loginEventClass,this);
        super.unbindEvents();
    }

    /**
     * The address is normalized with InetTools.getIP before matching. For example, if the list
     * holds A (allow) and then B (deny) and both match, the result is true from A. An empty list
     * returns false.
     */
    private synchronized boolean isAddressAllowed(String remoteAddress) {
        int unbindCounter = IPAccessRule.unbindCounter;
        String address = InetTools.getIP(remoteAddress);
        for (int i = 0, size = rules.size(); i < size; i += 1) {
            IPAccessRule rule = (IPAccessRule) rules.get(i);
            if (rule.matches(address)) {
                return rule.isAllowed();
            }
            if (unbindCounter != 0) {
                break;
            }
        }
        // Addresses that match no rule are denied
        return false;
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError with the original cause, and rethrow
     * passes it on unchecked.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    // Decodes an XOR-masked string constant
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 72);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key cycling by index modulo 5 through 62, 68, 116, 8, 72,
     * then interns the result.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int index = 0; length > index; index++) {
            char[] target = result;
            int position = index;
            char current = target[position];
            int key;
            switch (index % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 72;
                    break;
            }
            target[position] = (char)(current ^ key);
        }
        return new String(result).intern();
    }

    /**
     * Casts to a generic Throwable type so any exception can be thrown unchecked, and callers
     * write "throw rethrow(x)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
