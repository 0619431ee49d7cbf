/*
 * Handles per-session events for one domain. When a session context event arrives, handle
 * registers this object on that session for four event classes loaded by name. After that it
 * re-dispatches value requests into the domain, accepts a presented public key when it matches a
 * key bound to the looked-up account, and fills key-store requests from the domain's key store.
 * The class objects sit in static fields shared by all instances and are loaded on first use.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ChainedException;
import com.elrorio.inet.KeyEvent2;
import com.elrorio.inet.Authenticator;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.RequestEventHandler;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.KeyStoreEvent;
import com.elrorio.inet.TransferListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountEvent;
import com.elrorio.inet.ValueEvent2;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

import java.security.PublicKey;

public class AccountKeyHandler implements SessionEventHandler, Authenticator, RequestEventHandler, TransferListener {

    /**
     * Domain that every forwarded event is built against; non-null from construction on.
     */
    private final Domain domain;
    // event classes are resolved lazily by name and cached
    static Class dataClass;
    static Class sessionClass;
    static Class keyClass;
    static Class verifyClass;
    private static final String[] strings = {decryptString(xorSeed("")),
            decryptString(xorSeed("")), decryptString(xorSeed("")),
            decryptString(xorSeed(""))};

    public AccountKeyHandler(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public void handle(ContextEvent2 contextEvent) {
        SessionContext sessionContext = contextEvent.getClient();
        // Each class is loaded through loadClass only while its static field is null, then reused;
        // the bind order uses string table entries 3, 0, 2, 1.
        sessionContext.bind(dataClass == null ? (dataClass = loadClass(strings[3])) : dataClass, this);
        sessionContext.bind(sessionClass == null ? (sessionClass = loadClass(strings[0])) : sessionClass, this);
        sessionContext.bind(keyClass == null ? (keyClass = loadClass(strings[2])) : keyClass, this);
        sessionContext.bind(verifyClass == null ? (verifyClass = loadClass(strings[1])) : verifyClass, this);
    }

    public void onEvent(ValueEvent2 request) {
        try {
            // Name and value are copied into a new domain event with the flag true; on success the
            // original is marked handled, while a ChainedException is stored on the original as
            // its error instead of propagating.
            new ValueEvent2(domain, request.getName(), request.getValue(), true).dispatch();
            request.setHandled();
        } catch (ChainedException e) {
            request.setError(e);
        }
    }

    @Override
    public void handleEvent(KeyEvent2 keyEvent) {
        // Read once before the loop: when it is zero every bound key is compared, otherwise only
        // the first.
        int eventCount = LoginEventHandler.eventCount;
        Account account = new AccountEvent(domain, keyEvent.getIdentity()).fire().getAccount();
        // No account for the identity means return without setHandled, so the key is not accepted
        // here.
        if (account == null) {
            return;
        }
        KeyStoreEvent keyStoreEvent = new KeyStoreEvent(domain).fire();
        PublicKey publicKey = keyEvent.getPublicKey();
        String[] keys = account.getBindedKeys();
        // An account with no bound keys likewise leaves the event unhandled.
        if (keys == null) {
            return;
        }
        int index = 0;
        while (index < keys.length) {
            // A match marks the event handled but does not end the loop; for example, with keys
            // {a, b}, eventCount 0 and the presented key equal to b's stored key, a is compared,
            // then b, then setHandled is called.
            if (publicKey.equals(keyStoreEvent.getPublicKey2(keys[index]))) {
                keyEvent.setHandled();
            }
            ++index;
            if (eventCount == 0) continue;
            break;
        }
    }

    public void onEvent(KeyStoreEvent keyStoreEvent) {
        KeyStoreEvent keyStoreEvent2 = new KeyStoreEvent(domain).fire();
        // Both the certificate map and the public key map of a freshly fired domain key-store
        // event are loaded into the incoming request.
        keyStoreEvent.load(keyStoreEvent2.getCertificateMap(), keyStoreEvent2.getPublicKeyMap());
    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException classNotFoundException) {
            // Turns the checked exception into an Error, so the bind calls can use this without a
            // try block.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    /**
     * Only a one-character string is changed, its character XORed with 80; any other length comes
     * back as is.
     */
    private static char[] xorSeed(String decoyKey) {
        char[] seed = decoyKey.toCharArray();
        if (seed.length == 1) {
            seed[0] = (char)(seed[0] ^ 80);
        }
        return seed;
    }

    // decodes an entry of the string table
    private static String decryptString(char[] encString) {
        char[] chars = encString;
        int length = encString.length;
        int index = 0;
        while (index < length) {
            char[] target = chars;
            int position = index;
            // The key cycles 76, 96, 5, 31, 80 by index mod 5, so index 6 gives 6 % 5 = 1 and XOR
            // 96; the passed array is changed in place, and the result is interned so equal
            // decoded strings share one instance.
            target[position] = (char)(target[position] ^ switch (index % 5) {
                case 0 -> 76;
                case 1 -> 96;
                case 2 -> 5;
                case 3 -> 31;
                default -> 80;
            });
            ++index;
        }
        return new String(chars).intern();
    }
}
