/*
 * Holds key pairs, certificates, public keys and PGP key material, and caches them as a session
 * option. load first looks for a cached instance in the session. If none is there, or the lookup
 * fails, it runs a KeystoreRequest through a TaskPerformer, fills a new instance from the results
 * and caches it. generateKeys sends the four current values back with a SetKeystoreTask and caches
 * the instance again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.PgpKeyRingStore;
import com.elrorio.inet.mft.management.KeystoreRequest;
import com.elrorio.inet.mft.management.SetKeystoreTask;
import com.elrorio.inet.mft.management.client.SessionEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.task.AbstractTask;

public class KeyStoreOptions {

    private final EventContext context;
    private KeyPairMap keyPairMap;
    private CertificateMap certificateMap;
    private PublicKeyMap publicKeyMap;
    private PgpKeyRingStore keyMaterial;

    public static KeyStoreOptions load(EventContext context) throws Throwable {
        // Any Exception from the session lookup falls back to fetching, including the one raised
        // for a missing option. A Throwable from the fallback itself propagates to the caller.
        try {
            return loadSaved(context);
        } catch (Exception e) {
            return createFromTask(context);
        }
    }

    private static KeyStoreOptions loadSaved(EventContext context) throws Exception {

        SessionEvent event = new SessionEvent(context);
        // The session is found by dispatching a SessionEvent, and the stored option is cast back
        // to KeyStoreOptions.
        KeyStoreOptions result = (KeyStoreOptions) event.dispatch().getSession().getOption(optionKey);

        // A missing option is turned into an exception so that load takes its fetch path.
        if (result == null) {
            throw new Exception();
        }

        return result;
    }

    private static KeyStoreOptions createFromTask(EventContext context) throws Throwable {

        KeystoreRequest task = new KeystoreRequest(context);
        TaskPerformer performer = new TaskPerformer(new StringResource(context, loadingTitle).toString(), true, new AbstractTask[]{task});

        performer.start();

        // The getters below are read right after start returns. Each setter rejects null, so a
        // missing result fails here before anything is cached.
        KeyStoreOptions result = new KeyStoreOptions(context);

        result.setKeyPairMap(task.getKeyPairs());
        result.setCertificateMap(task.getCertificates());
        result.setPublicKeyMap(task.getPublicKeys());
        result.setKeyMaterial(task.getPgpKeys());

        // Caching lets later load calls in the same session reuse this instance instead of
        // fetching again.
        result.saveOption();

        return result;
    }

    /**
     * Private, so instances come only from createFromTask or from the session cache it fills.
     */
    private KeyStoreOptions(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public KeyPairMap getKeyPairMap() {
        return keyPairMap;
    }

    public void setKeyPairMap(KeyPairMap keyPairMap) {
        Assert.notNull(keyPairMap);
        this.keyPairMap = keyPairMap;
    }

    public CertificateMap getCertificateMap() {
        return certificateMap;
    }

    public void setCertificateMap(CertificateMap certificateMap) {
        Assert.notNull(certificateMap);
        this.certificateMap = certificateMap;
    }

    public PublicKeyMap getPublicKeyMap() {
        return publicKeyMap;
    }

    public void setPublicKeyMap(PublicKeyMap publicKeyMap) {
        Assert.notNull(publicKeyMap);
        this.publicKeyMap = publicKeyMap;
    }

    public PgpKeyRingStore getKeyMaterial() {
        return keyMaterial;
    }

    public void setKeyMaterial(PgpKeyRingStore keyMaterial) {
        Assert.notNull(keyMaterial);
        this.keyMaterial = keyMaterial;
    }

    /**
     * Sends all four current values in one SetKeystoreTask and then caches this instance again. If
     * start throws, saveOption is skipped and the cache is not refreshed.
     */
    public void generateKeys() throws Throwable {

        SetKeystoreTask task = new SetKeystoreTask(context, certificateMap, publicKeyMap, keyPairMap, keyMaterial);
        TaskPerformer taskPerformer = new TaskPerformer(new StringResource(context, keysTitle).toString(), true, new AbstractTask[]{task});

        taskPerformer.start();

        saveOption();
    }

    /**
     * Stores this instance under optionKey in the session found through a SessionEvent.
     */
    private void saveOption() throws HandleException {
        new SessionEvent(context).dispatch().getSession().setOption(optionKey, this);
    }

    private final static String optionKey;
    private final static String loadingTitle;
    private final static String keysTitle;

    static {
        optionKey = decode(toChars(""));
        loadingTitle = decode(toChars(""));
        keysTitle = decode(toChars(""));
    }

    private static char[] toChars(String string) {
        char[] c = string.toCharArray();
        if (c.length == 1)
            c[0] ^= 84;
        return c;
    }

    // Decodes an encoded string constant with a repeating XOR key
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 22 : i % 5 == 1 ? 61 : i % 5 == 2 ? 70 : i % 5 == 3 ? 33 : 84));
        }
        return new String(chars).intern();
    }
}
