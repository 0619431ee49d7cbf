/*
 * Maps license types to ClassListProvider objects. It denies a license permission request whose
 * type has no provider, and hands the matching provider to a license check event. The constructor
 * binds the instance to two event classes looked up by name, so register calls made later still
 * affect events handled afterwards.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.util.HashMap;
import java.util.Map;

public class PermissionRegistry implements ServiceEventHandler, ChangeEventHandler {


    /**
     * Keys are license type strings and values are ClassListProvider objects, filled only through
     * register.
     */
    private final Map providers = new HashMap();


    static Class permissionCheckClass;
    static Class providerRequestClass;
    /**
     * Used by index: 0 is the denial message, and 1 and 2 name the two event classes bound in the
     * constructor.
     */
    private static final String[] encodedStrings = {decodeString(decodeToChars("")),decodeString(decodeToChars("")),decodeString(decodeToChars(""))};


    public PermissionRegistry(EventContext context) {
        context.bind(permissionCheckClass== null ?(permissionCheckClass=loadClass(encodedStrings[1])):permissionCheckClass, this);
        context.bind(providerRequestClass==null?(providerRequestClass=loadClass(encodedStrings[2])):providerRequestClass, this);
    }

    public void register(String type, ClassListProvider provider) {
        Assert.isValidString(type);
        Assert.notNull(provider);
        // HashMap.put replaces any provider registered earlier for the same type.
        providers.put(type, provider);
    }

    public void handle(LicensePermissionRequest licensePermissionRequest) {
        String type = licensePermissionRequest.getLicense().getType();
        // Registered types leave the request as it is, so this handler only ever denies and never
        // grants.
        if (!providers.containsKey(type)) {
            licensePermissionRequest.setDenied(new PermissionException(encodedStrings[0]));
        }
    }

    public void handleChange(LicenseCheckEvent status) {
        String type = status.getLicense().getType();
       ClassListProvider classListProvider = (ClassListProvider) providers.get(type);
        // An unregistered type leaves the event's result unset.
        if (classListProvider!=null) {
            status.setResult(classListProvider);
        }
    }


    // Resolves a class by name for the event bindings
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    private static char[] decodeToChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only input of exactly one character gets this extra XOR before decodeString runs
            // over every character.
            chars[0] = (char) (chars[0] ^ 33);
        }
        return chars;
    }
    // XORs each character with a five-value rotating key
    private static String decodeString(char[] chars) {
        for (int i=0; i< chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 40; break;
                case 1: key = 46; break;
                case 2: key = 87; break;
                case 3: key = 6; break;
                default: key = 33; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
