/*
 * Holds everything needed to open a connection to one host. Host, port, timeouts and proxy details
 * live in a ConnectionParameters, and user name, password and key pair live in a Credentials. It
 * also keeps the key file last set through setKeyFile and the HostKeyVerifier that judges the
 * server's key. The convenience constructors all end in the six-argument one, which uses port 22
 * where the port is omitted, loads a key file when one is given, and starts with a known-hosts
 * verifier over an empty list. Most getters and setters forward to the two holder objects.
 */
package com.elrorio.inet.hostkey;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.Serializable;
import java.security.KeyPair;

public class ConnectionSettings implements Serializable {
    private static final int DEFAULT_PORT = 22;
    /**
     * Connection timeout applied by the main constructor: 30 * 1000 = 30000.
     */
    private static final int DEFAULT_TIMEOUT = 30 * 1000;

    private ConnectionParameters connectionParameters;
    private Credentials credentials;
    /**
     * Recorded only by setKeyFile and the copy constructor. The main constructor loads a given key
     * through loadKeyFile, which does not store the file, so getKeyFile returns null after that
     * path.
     */
    private File keyFile;
    private HostKeyVerifier hostKeyVerifier;

    /**
     * keyPassphrase is used only when keyFile is non-null. A key that fails to load surfaces as an
     * IllegalArgumentException that carries only the loader's message.
     */
    public ConnectionSettings(String host, int port, String username, String password, File keyFile,
                              String keyPassphrase) {
        this.connectionParameters = new ConnectionParameters(host, port);
        this.credentials = new Credentials(username, password);
        if (keyFile != null) {
            loadKeyFile(keyFile, keyPassphrase);
        } else {
            setKeyFile(keyFile);
        }
        // Each instance gets its own empty KnownHosts with allowUnknown true, so the first key
        // seen from any host is accepted and then remembered by this verifier.
        this.hostKeyVerifier = new KnownHostsVerifier(new KnownHosts(), true);

        /*
         * Default timeout
         */
        setConnectionTimeout(DEFAULT_TIMEOUT);
    }

    /**
     * The password is set to the empty string. The passphrase comes before the file here, unlike
     * the main constructor's parameter order.
     */
    public ConnectionSettings(String host, int port, String username, String keyPassphrase, File keyFile) {
        this(host, port, username, "", keyFile, keyPassphrase);
    }

    public ConnectionSettings(String host, String username, String keyPassphrase, File keyFile) {
        this(host, DEFAULT_PORT, username, keyPassphrase, keyFile);
    }

    /**
     * The key file is read with an empty passphrase.
     */
    public ConnectionSettings(String host, int port, String username, File keyFile) {
        this(host, port, username, "", keyFile);
    }

    public ConnectionSettings(String host, String username, File keyFile) {
        this(host, DEFAULT_PORT, username, keyFile);
    }

    /**
     * There is no key file, so the empty passphrase passed on is never used.
     */
    public ConnectionSettings(String host, int port, String username, String password) {
        this(host, port, username, password, null, "");
    }

    public ConnectionSettings(String host, String username, String password) {
        this(host, DEFAULT_PORT, username, password);
    }

    /**
     * The parameter and credential holders are rebuilt through their copy constructors, but the
     * key file and the verifier object are shared. Keys that a shared KnownHostsVerifier learns
     * through one instance therefore also affect the other.
     */
    public ConnectionSettings(ConnectionSettings template) {
        this.connectionParameters = new ConnectionParameters(template.connectionParameters);
        this.credentials = new Credentials(template.credentials);
        this.keyFile = template.keyFile;
        this.hostKeyVerifier = template.hostKeyVerifier;
    }

    public String getHost() {
        return connectionParameters.getHost();
    }

    public int getPort() {
        return connectionParameters.getPort();
    }

    public int getConnectionTimeout() {
        return connectionParameters.getConnectionTimeout();
    }

    public int getSoTimeout() {
        return connectionParameters.getSoTimeout();
    }

    public String getUsername() {
        return credentials.getUsername();
    }

    public String getPassword() {
        return credentials.getPassword();
    }

    public File getKeyFile() {
        return keyFile;
    }

    public KeyPair getKeyPair() {
        return credentials.getKeyPair();
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    /**
     * Builds a new ConnectionParameters from the held one on every call rather than handing out
     * the field itself.
     */
    public ConnectionParameters getConnectionParameters() {
        return new ConnectionParameters(connectionParameters);
    }

    /**
     * As with the parameters, a new Credentials is built from the held one on each call.
     */
    public Credentials getCredentials() {
        return new Credentials(credentials);
    }

    public void setHost(String host) {
        connectionParameters.setHost(host);
    }

    public void setPort(int port) {
        connectionParameters.setPort(port);
    }

    public void setConnectionTimeout(int timeout) {
        connectionParameters.setConnectionTimeout(timeout);
    }

    public void setSoTimeout(int soTimeout) {
        connectionParameters.setSoTimeout(soTimeout);
    }

    public void setUsername(String username) {
        credentials.setUsername(username);
    }

    public void setPassword(String password) {
        credentials.setPassword(password);
    }

    /**
     * Records the file and, when it is non-null, loads its key pair with an empty passphrase. A
     * null file leaves the current key pair as it is. A load failure is rethrown as
     * IllegalArgumentException, keeping only the message.
     */
    public void setKeyFile(File keyFile) {
        this.keyFile = keyFile;
        if (this.keyFile != null) {
            try {
                credentials.loadKeyPair(keyFile, "");
            } catch (Exception e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    /**
     * Loads the key pair with the given passphrase but leaves the recorded key file unchanged.
     */
    public void loadKeyFile(File keyFile, String keyPassphrase) {
        try {
            credentials.loadKeyPair(keyFile, keyPassphrase);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public void setKeyPair(KeyPair keyPair) {
        credentials.setKeyPair(keyPair);
    }

    public void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier) {
        Assert.notNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;
    }

    /**
     * The new KnownHostsVerifier works on its own clone of knownHosts, so later changes to the
     * caller's list do not reach it.
     */
    public void useKnownHosts(KnownHosts knownHosts, boolean allowUnknown) {
        setHostKeyVerifier(new KnownHostsVerifier(knownHosts, allowUnknown));
    }

    public String getProxyHost() {
        return connectionParameters.getProxyHost();
    }

    public void setProxyHost(String proxyHost) {
        connectionParameters.setProxyHost(proxyHost);
    }

    public String getProxyPassword() {
        return connectionParameters.getProxyPassword();
    }

    public void setProxyPassword(String proxyPassword) {
        connectionParameters.setProxyPassword(proxyPassword);
    }

    public int getProxyPort() {
        return connectionParameters.getProxyPort();
    }

    public void setProxyPort(int proxyPort) {
        connectionParameters.setProxyPort(proxyPort);
    }

    public String getProxyType() {
        return connectionParameters.getProxyType();
    }

    public void setProxyType(String proxyType) {
        connectionParameters.setProxyType(proxyType);
    }

    public String getProxyUserId() {
        return connectionParameters.getProxyUserId();
    }

    public void setProxyUserId(String proxyUserId) {
        connectionParameters.setProxyUserId(proxyUserId);
    }
}
