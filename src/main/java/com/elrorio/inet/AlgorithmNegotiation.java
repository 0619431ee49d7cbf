/*
 * Computes, once at construction, the agreed algorithm for each of ten key-exchange categories
 * from a local and a remote KeyExchangeInit, and exposes each result through a getter. The
 * constructor stores both inputs and then calls one private negotiateX method per category. Each
 * of those passes the local and remote TokenList for its category to negotiate, which asks the
 * local list for its common entry with the remote one. Every result is a final field, so the
 * object does not change after construction. toString renders the results with static labels built
 * at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.NoSuchElementException;

public class AlgorithmNegotiation {
    private final KeyExchangeInit localSettings;
    private final KeyExchangeInit remoteSettings;

    /**
     * Each result field below is assigned exactly once inside the constructor's try block, and
     * none can be left unset, because any failure leaves the constructor by throwing.
     */
    private final String kexAlgorithm;
    private final String serverHostKeyAlgorithm;
    private final String clientServerEncryption;
    private final String serverClientEncryption;
    private final String clientServerCompression;
    private final String serverClientCompression;
    private final String clientServerMac;
    private final String serverClientMac;
    private final String clientServerLanguages;
    private final String serverClientLanguages;

    /**
     * The first argument acts as the local side: in every category findCommon is called on its
     * list, with the remote list passed in.
     */
    public AlgorithmNegotiation(KeyExchangeInit everything, KeyExchangeInit remote)
            throws WrappedException {
        Assert.notNull(everything);
        Assert.notNull(remote);

        // These fields are assigned before negotiation starts because each negotiateX method reads
        // localSettings and remoteSettings; moving the assignments later would make those calls
        // see null.
        this.localSettings = everything;
        this.remoteSettings = remote;

        // Categories are negotiated in a fixed order, key exchange first, and the first one to
        // throw stops the rest. Its exception, checked or not, is wrapped in a WrappedException,
        // so callers see one exception type.
        try {
            this.kexAlgorithm = negotiateKex();
            this.serverHostKeyAlgorithm = negotiateServerHostKey();
            this.clientServerEncryption = negotiateClientServerEncryption();
            this.serverClientEncryption = negotiateServerClientEncryption();
            this.clientServerCompression = negotiateClientServerCompression();
            this.serverClientCompression = negotiateServerClientCompression();
            this.clientServerMac = negotiateClientServerMac();
            this.serverClientMac = negotiateServerClientMac();
            this.clientServerLanguages = negotiateClientServerLanguages();
            this.serverClientLanguages = negotiateServerClientLanguages();
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public KeyExchangeInit getLocalSettings() {
        return localSettings;
    }

    public KeyExchangeInit getRemoteSettings() {
        return remoteSettings;
    }

    public String getKexAlgorithm() {
        return kexAlgorithm;
    }

    public String getServerHostKeyAlgorithm() {
        return serverHostKeyAlgorithm;
    }

    public String getClientServerEncryption() {
        return clientServerEncryption;
    }

    public String getServerClientEncryption() throws WrappedException {
        return serverClientEncryption;
    }

    public String getClientServerCompression() {
        return clientServerCompression;
    }

    public String getServerClientCompression() {
        return serverClientCompression;
    }

    public String getClientServerMac() {
        return clientServerMac;
    }

    public String getServerClientMac() {
        return serverClientMac;
    }

    public String getClientServerLanguages() {
        return clientServerLanguages;
    }

    public String getServerClientLanguages() {
        return serverClientLanguages;
    }

    /**
     * Each value is preceded by a label, and the label indexes run out of array order (8, 3, 1, 4,
     * 9, 7, 5, 0, 6, 2), so adding or reordering entries in the labels array needs matching
     * changes here.
     */
    public String toString() {
        final StringBuffer buffer = new StringBuffer();
        buffer.append(labels[8]).append(kexAlgorithm);
        buffer.append(labels[3]).append(serverHostKeyAlgorithm);
        buffer.append(labels[1]).append(clientServerEncryption);
        buffer.append(labels[4]).append(serverClientEncryption);
        buffer.append(labels[9]).append(clientServerCompression);
        buffer.append(labels[7]).append(serverClientCompression);
        buffer.append(labels[5]).append(clientServerMac);
        buffer.append(labels[0]).append(serverClientMac);
        buffer.append(labels[6]).append(clientServerLanguages);
        buffer.append(labels[2]).append(serverClientLanguages);
        return buffer.toString();
    }

    /**
     * The eight non-language negotiators all follow this pattern and let any exception from
     * findCommon escape to the constructor, which wraps it.
     */
    private String negotiateClientServerEncryption() {
        return negotiate(localSettings.getClientServerEncryptionAlgorithms(), remoteSettings.getClientServerEncryptionAlgorithms());
    }

    private String negotiateServerClientEncryption() {
        return negotiate(localSettings.getServerClientEncryptionAlgorithms(), remoteSettings.getServerClientEncryptionAlgorithms());
    }

    private String negotiateClientServerCompression() {
        return negotiate(localSettings.getClientServerCompressionAlgorithms(), remoteSettings.getClientServerCompressionAlgorithms());
    }

    private String negotiateServerClientCompression() {
        return negotiate(localSettings.getServerClientCompressionAlgorithms(), remoteSettings.getServerClientCompressionAlgorithms());
    }

    private String negotiateClientServerMac() {
        return negotiate(localSettings.getClientServerMacAlgorithms(), remoteSettings.getClientServerMacAlgorithms());
    }

    private String negotiateServerClientMac() {
        return negotiate(localSettings.getServerClientMacAlgorithms(), remoteSettings.getServerClientMacAlgorithms());
    }

    private String negotiateKex() {
        return negotiate(localSettings.getKexAlgorithms(), remoteSettings.getKexAlgorithms());
    }

    private String negotiateServerHostKey() {
        return negotiate(localSettings.getServerHostKeyAlgorithms(), remoteSettings.getServerHostKeyAlgorithms());
    }

    /**
     * Unlike the other categories, a NoSuchElementException from findCommon is absorbed here, so
     * having no shared language yields the empty string instead of failing the whole negotiation;
     * other exceptions still propagate.
     */
    private String negotiateClientServerLanguages() {
        try {
            return negotiate(localSettings.getClientServerLnguages(), remoteSettings.getClientServerLnguages());
        } catch (NoSuchElementException e) {
            // no common language: use none
        }

        return "";
    }

    /**
     * Same fallback as the client-to-server language, applied to the other direction.
     */
    private String negotiateServerClientLanguages() {
        try {
            return negotiate(localSettings.getServerClientLanguages(), remoteSettings.getServerClientLanguages());
        } catch (NoSuchElementException e) {
            // no common language: use none
        }

        return "";
    }

    /**
     * This is the single point where a pair of lists becomes a result: the local list's findCommon
     * is given the remote list, so its selection rules decide every category.
     */
    private String negotiate(TokenList local, TokenList remote) {
        return local.findCommon(remote);
    }

    /**
     * Filled once by the static initializer at class load, before any instance can call toString;
     * the entries are used only as display prefixes.
     */
    private static final String[] labels;

    /**
     * Prepares a literal for decodeString. A one-character input has its only character XORed with
     * the same key that decodeString uses for index 4; longer inputs pass through unchanged.
     */
    private static char[] decodeChars(final String string) {
        final char[] value = string.toCharArray();
        if (value.length == 1) {
            value[0] = (char) (value[0] ^ 0x7B);
        }
        return value;
    }

    /**
     * XORs each character in place with one of five keys picked by its index modulo 5, so index 7
     * uses the case-2 key and index 10 the case-0 key. It returns the interned result, so equal
     * labels share one String instance.
     */
    private static String decodeString(final char[] value) {
        for (int id = 0, len = value.length; id < len; id++) {
            final int longKey;
            switch (id % 5) {
                case 0:
                    longKey = 0x54;
                    break;
                case 1:
                    longKey = 0x12;
                    break;
                case 2:
                    longKey = 0x38;
                    break;
                case 3:
                    longKey = 0x3;
                    break;
                default:
                    longKey = 0x7B;
            }
            value[id] = (char) (value[id] ^ longKey);
        }
        return new String(value).intern();
    }

    static {
        // Ten labels, one per result shown by toString; the array must keep at least ten entries
        // because toString reads index 9.
        labels = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }
}
