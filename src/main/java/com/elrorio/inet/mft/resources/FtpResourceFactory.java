/*
 * Turns FTP resource descriptors into connected file-transfer clients in answer to
 * resource-creation events. The constructor binds this instance on the event context for the
 * request class, and handle ignores descriptors of other types. For an FTP descriptor it builds a
 * client chosen by connection type, sets the timeout and debug logging, connects, and stores it in
 * a FileTransferResource on the event. On any failure it logs, closes the client's log stream and
 * sets a CreationException instead. The two SSL builders attach a keystore when the descriptor
 * names a key.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.FileManager2;
import com.elrorio.DigestSession;
import com.elrorio.FtpClient;
import com.elrorio.FtpsClient;
import com.elrorio.WrappedException;
import com.elrorio.inet.mft.common.KeyStoreAccessor;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.NullOutputStream;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.CreateResourceRequest;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FtpResourceFactory implements CreateResourceRequest.Handler {

    private final EventContext context;
    private final Logger logger;

    /**
     * Fails fast on a null context. The request class is loaded by name once and cached in a
     * static field that later instances reuse.
     */
    public FtpResourceFactory(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.context = eventContext;
        this.logger = Logger.getLogger(strings[9]);

        this.context.bind(
                createResourceRequestClass == null ? (createResourceRequestClass = loadClass(strings[10])) : createResourceRequestClass, this);
    }

    /**
     * A descriptor that is not an FtpResourceDescriptor leaves the event with neither a resource
     * nor an error set.
     */
    public void handle(CreateResourceRequest event) {
        ResourceDescriptor descriptor = event.getDescriptor();
        if (!(descriptor instanceof FtpResourceDescriptor)) {
            return;
        }

        FileManager2 client = null;
        try {
            client = getFileTransfer((FtpResourceDescriptor) descriptor);
            client.connect();
            event.setResource(new FileTransferResource(descriptor, client));
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[6], e);
            closeLogging(client);
            event.setError(new CreateResourceRequest.CreationException(e));
        }
    }

    /**
     * The connection type is compared with three entries of the strings table in this order:
     * regular, explicit SSL, implicit SSL. A null or unmatched type ends in a WrappedException
     * whose message has the type appended.
     */
    private FileManager2 getFileTransfer(FtpResourceDescriptor descriptor) throws Exception {
        String connectionType = descriptor.getConnectionType();
        FileManager2 client;
        boolean shortCircuit = SftpResourceDescriptor.shortCircuitFlag;
        if (strings[4].equals(connectionType)) {
            client = createRegularTransfer(descriptor);
            if (!shortCircuit) {
                client.setTimeout((int) descriptor.getTimeout());
                setupLogging(client, descriptor);

                return client;
            }
        }
        if (strings[5].equals(connectionType)) {
            client = createExplicitSslTransfer(descriptor);
            if (!shortCircuit) {
                client.setTimeout((int) descriptor.getTimeout());
                setupLogging(client, descriptor);

                return client;
            }
        }
        if (strings[3].equals(connectionType)) {
            client = createImplicitSslTransfer(descriptor);
            if (!shortCircuit) {
                client.setTimeout((int) descriptor.getTimeout());
                setupLogging(client, descriptor);

                return client;
            }
        }
        throw new WrappedException(strings[2] + connectionType);
    }

    /**
     * The keystore is attached only when the descriptor's key is a valid string, and it is given
     * an empty password.
     */
    private FileManager2 createImplicitSslTransfer(FtpResourceDescriptor descriptor) throws Exception {
        FtpsClient ftps = new FtpsClient(descriptor.getHost(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getPort());
        if (StringTools.isValidString(descriptor.getKey())) {
            KeyStore keyStore = getKeyStore(descriptor.getKey());

            ftps.setClientKeyStore(keyStore, "");
        }
        return ftps;
    }

    private FileManager2 createExplicitSslTransfer(FtpResourceDescriptor descriptor) throws Exception {
        DigestSession digest = new DigestSession(descriptor.getHost(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getPort());
        if (StringTools.isValidString(descriptor.getKey())) {
            KeyStore keyStore = getKeyStore(descriptor.getKey());

            digest.setClientKeyStore(keyStore, "");
        }
        return digest;
    }

    private FileManager2 createRegularTransfer(FtpResourceDescriptor descriptor) {
        return new FtpClient(descriptor.getHost(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getPort());
    }

    /**
     * The key serves twice: to fetch the key pair through a fired KeyStoreAccessor event, and as
     * the alias in a new keystore. The entry has an empty password, matching the empty password
     * passed to setClientKeyStore.
     */
    private KeyStore getKeyStore(String key) throws HandleException, KeyStoreException {
        KeyStoreAccessor accessor = new KeyStoreAccessor(context, key).fire();

        KeyStore keyStore = KeyStoreTools.createNew();
        keyStore.setKeyEntry(key, accessor.getPrivateKey(), new char[0], accessor.getCertificates());
        return keyStore;
    }

    /**
     * With no log directory, the client gets a stream that discards output, and debug is off.
     * Otherwise a new temp file, named from the host and a suffix from the strings table, is
     * opened in that directory, and debug is on. A failure here is only logged, so creation goes
     * on. Calls are serialized on the factory instance.
     */
    private synchronized void setupLogging(FileManager2 client, FtpResourceDescriptor descriptor) {
        String dir = descriptor.getLogDirectory();
        if (!StringTools.isValidString(dir)) {
            client.setDebugStream(new PrintStream(new NullOutputStream()));
            client.setDebug(false);
            return;
        }

        try {
            File rootDir = createDirectory(dir);
            File logFile = File.createTempFile(descriptor.getHost() + "", strings[8], rootDir);
            client.setDebugStream(new PrintStream(new FileOutputStream(logFile)));
            client.setDebug(true);
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[7], e);
        }
    }

    /**
     * Closes the debug stream opened by setupLogging. A null client or a missing stream is a
     * no-op.
     */
    private void closeLogging(FileManager2 client) {
        if (client != null && client.getLogStream() != null) {
            IOTools.close(client.getLogStream());
        }
    }

    /**
     * mkdirs can return false when the directory appeared meanwhile, so the check also accepts an
     * existing path. A path that already existed must be a directory, or the assertion fails.
     */
    private File createDirectory(String dir) {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            Assert.isTrue(dirFile.mkdirs() || dirFile.exists(), strings[0]);
            if (!SftpResourceDescriptor.shortCircuitFlag) {
                return dirFile;
            }
        }
        Assert.isTrue(dirFile.isDirectory(), strings[1]);
        return dirFile;
    } static Class createResourceRequestClass;

    private static final String[] strings = new String[]{
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars(""))
    };

    /**
     * Rethrows a missing class as the unchecked NoClassDefFoundError, with the original exception
     * as its cause.
     */
    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    private static char[] stringToChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 29;
        }
        return ac;
    }

    /**
     * XORs each character with one of five keys picked by index modulo 5, then interns the result.
     */
    private static String decodeString(char[] ac) {
        for (int j = 0; j < ac.length; j++) {
            ac[j] ^= switch (j % 5) {
                case 0 ->
                    '8';
                case 1 ->
                    '&';
                case 2 ->
                    '4';
                case 3 ->
                    '\u007f';
                default ->
                    '\u001d';
            };
        }
        return (new String(ac)).intern();
    }
}
