/*
 * Wraps an X509KeyManager so that alias selection can yield only one fixed alias. Each choose
 * method asks the wrapped manager for the aliases valid for the requested key type and issuers. It
 * returns the fixed alias when that alias is among them, and null otherwise. Certificate chains,
 * private keys and alias lists pass straight through to the wrapped manager.
 */
package com.elrorio.inet.util.ssl;

import com.elrorio.util.Assert;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509KeyManager;

public final class KeyManager implements X509KeyManager {

    private final X509KeyManager keyManager;
    private final String alias;

    public KeyManager(X509KeyManager keyManager, String alias) {
        Assert.notNull(keyManager);
        Assert.notNull(alias);

        this.keyManager = keyManager;
        this.alias = alias;
    }

    /**
     * Tries each key type in order and stops at the first one whose client aliases include the
     * fixed alias; for {"RSA", "EC"} with the alias listed only under EC, the RSA lookup misses
     * and the EC lookup returns it. The socket argument is never read.
     */
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        for (int i = 0; i < keyType.length; i++) {
            String[] validAliases = getClientAliases(keyType[i], issuers);
            if (findAlias(validAliases)) {
                return alias;
            }
        }
        return null;
    }

    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        String[] validAliases = getServerAliases(keyType, issuers);
        if (findAlias(validAliases)) {
            return alias;
        }
        return null;
    }

    private boolean findAlias(String[] aliases) {
        // A null alias list from the wrapped manager counts as not found, so the choose methods
        // return null instead of throwing.
        return aliases != null && Arrays.asList(aliases).contains(alias);
    }

    public X509Certificate[] getCertificateChain(String alias) {
        return keyManager.getCertificateChain(alias);
    }

    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return keyManager.getClientAliases(keyType, issuers);
    }

    public PrivateKey getPrivateKey(String alias) {
        return keyManager.getPrivateKey(alias);
    }

    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return keyManager.getServerAliases(keyType, issuers);
    }

}
