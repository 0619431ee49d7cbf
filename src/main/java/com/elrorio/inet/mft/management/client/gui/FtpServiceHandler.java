/*
 * Supplies FTP-specific pieces to the management client's event system. The constructor binds this
 * object in the EventContext to three event classes looked up by name. handleServiceEvent attaches
 * an FtpServicePanel, and handle(ServiceEvent) attaches an FtpServiceInfo, each only when the
 * event's descriptor is an FtpServiceDescriptor. handle(DescriptorEvent) adds a panel as a handler
 * when the event's type equals a fourth class loaded by name. Each panel gets the key pair aliases
 * read from KeyStoreOptions, and the loaded Class objects are kept in static fields after first
 * use.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

public class FtpServiceHandler implements ServiceEventHandler2,
                                          ServiceConfigListener, TransferEventHandler {

    public FtpServiceHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // strings[1], strings[2] and strings[3] name the three bound event classes; if one cannot
        // be found, loadClass throws NoClassDefFoundError and construction fails.
        context.bind(
                (servicePanelEventClass == null) ? servicePanelEventClass = loadClass(strings[1]) : servicePanelEventClass,
                this);
        context.bind(
                (serviceInfoEventClass == null) ? serviceInfoEventClass = loadClass(strings[2]) : serviceInfoEventClass,
                this);
        context.bind(
                (panelRequestEventClass == null) ? panelRequestEventClass = loadClass(strings[3]) : panelRequestEventClass,
                this);
    }

    public void handleServiceEvent(ServiceEvent2 event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // Descriptors of any other service type leave the event untouched.
        if (descriptor instanceof FtpServiceDescriptor) {
            event.setPanel(new FtpServicePanel(context, loadAliases(), (FtpServiceDescriptor)descriptor));
        }
    }

    public void handle(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof FtpServiceDescriptor) {
            event.setInfo(new FtpServiceInfo((FtpServiceDescriptor)descriptor));
        }
    }

    public void handle(DescriptorEvent event) {
        Class eventClass = event.getType();
        // The class named by strings[0] is loaded on the first DescriptorEvent and cached.
        // Class.equals matches only that exact class, so a subclass type does not match.
        if (((aliasTargetClass == null) ? aliasTargetClass = loadClass(strings[0]) : aliasTargetClass).equals(eventClass)) {
            event.addHandler(new FtpServicePanel(context, loadAliases()));
        }
    }

    /**
     * Any Throwable from loading the key store or reading its aliases is caught and fired as an
     * ErrorEvent.
     */
    private String[] loadAliases() {
        try {
            return KeyStoreOptions.load(context).
                    getKeyPairMap().getAliases();
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
        // Reached only after a failure; returning an empty array instead of null means the panel
        // always receives an array.
        return new String[0];
    }

    private final EventContext context;
    private static final String descriptorKey = unscrambleString(scrambleChars(""));
    private static final String bindingKey = unscrambleString(scrambleChars(""));
    static Class servicePanelEventClass;
    static Class serviceInfoEventClass;
    static Class panelRequestEventClass;
    static Class aliasTargetClass;
    /**
     * Index 0 names the DescriptorEvent target type, and indexes 1 to 3 name the classes bound in
     * the constructor, so reordering entries rebinds the handler.
     */
    private static final String[] strings = {
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars(""))
    };

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the original as its cause, so the ternary expressions above need no try block.
     */
    static Class loadClass(String cn) {
        try {
            return Class.forName(cn);
        }
        catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
        }
    }

    /**
     * Returns the characters of s; a single character is XORed here as well as in
     * unscrambleString.
     */
    private static char[] scrambleChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 21;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by i % 5 and returns the interned String
     * built from the array.
     */
    private static String unscrambleString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = 55;
                    break;
                }
                case 1: {
                    key = 121;
                    break;
                }
                case 2: {
                    key = 37;
                    break;
                }
                case 3: {
                    key = 94;
                    break;
                }
                default: {
                    key = 21;
                    break;
                }
            }
            chars[i] = (char)(c ^ key);
        }
        return new String(chars).intern();
    }
}
