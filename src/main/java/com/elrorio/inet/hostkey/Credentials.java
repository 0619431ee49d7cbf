/*
 * Groups the user name with an optional password and an optional key pair for logging in. Key
 * pairs are either given directly or read from a file through one KeyFileLoader shared by all
 * instances. Every constructor goes through the setters, so the null check in setUsername applies
 * to each of them.
 */
package com.elrorio.inet.hostkey;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.KeyPair;

public class Credentials implements Serializable {
    /**
     * Shared by all instances; its readFile offers the file's bytes to its parsers in turn.
     */
    private static final KeyFileLoader keyLoader = new KeyFileLoader();

    private String username;
    private String password;
    private KeyPair keyPair;

    public Credentials(String username, String password, KeyPair keyPair) {
        setUsername(username);
        setPassword(password);
        setKeyPair(keyPair);
    }

    public Credentials(String username, String password) {
        this(username, password, null);
    }

    public Credentials(String username, KeyPair keyPair) {
        this(username, null, keyPair);
    }

    public Credentials(String username, File keyFile, String keyPassphrase) throws IOException {
        this(username, null, keyFile, keyPassphrase);
    }

    /**
     * The file is read before delegating, so any failure from the loader propagates and no object
     * is made.
     */
    public Credentials(String username, String password, File keyFile, String keyPassphrase) throws IOException {
        this(username, password, keyLoader.readFile(keyFile, keyPassphrase));
    }

    /**
     * Copies the three references; the KeyPair object itself stays shared with the template.
     */
    public Credentials(Credentials template) {
        setUsername(template.username);
        setPassword(template.password);
        setKeyPair(template.keyPair);
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    /**
     * Replaces the key pair only after a successful read; if the read throws, the old pair stays.
     */
    public void loadKeyPair(File keyFile, String keyPassphrase) throws IOException {
        setKeyPair(keyLoader.readFile(keyFile, keyPassphrase));
    }
}
