/*
 * Fetches every message from a POP3 or IMAP mailbox, writes each one to a file named after its
 * server-side id, and saves its attachments into a per-message folder. execute() builds an
 * Iterator for the configured protocol; each call to next() retrieves one message, and remove()
 * deletes it on the server. Each message goes through applyPGP before it is stored: signed content
 * is verified, and encrypted content is decrypted and rebuilt with the headers from inside the
 * ciphertext. The two iterator classes own their connections, opening them in the constructor and
 * closing them once hasNext() returns false.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.MailMessage;
import com.elrorio.inet.event.ImapClient;
import com.elrorio.inet.event.WrappedException;
import com.elrorio.inet.imapssl.ProxiedSslClient;
import com.elrorio.inet.mime.MimeEntity;
import com.elrorio.inet.mime.MimeFile;
import com.elrorio.inet.mime.ParameterizedHeader;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.pop3.Pop3Client;
import com.elrorio.inet.pop3.Pop3Exception;
import com.elrorio.inet.pop3ssl.SslPop3Client;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class CheckEmailAction extends PGPEmailAction {

    /**
     * These constants serve both as ChoiceField options in DESCRIPTORS and as comparison targets
     * in getMessageIterator, so they must be declared above DESCRIPTORS: static initializers run
     * in textual order.
     */
    private static final String POP = decode(prepare(""));
    private static final String IMAP = decode(prepare(""));
    static final String PLAIN = decode(prepare(""));
    static final String START_TLS = decode(prepare(""));
    private static final String SSL = decode(prepare(""));

    private static final String DESCRIPTION = decode(prepare(""));
    /**
     * Only the second entry is numeric (IntegerField), matching port as the sole int field; the
     * choice entries reuse the POP/IMAP and PLAIN/SSL/START_TLS constants, so a chosen value
     * compares equal to them later.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(decode(prepare("")), true),
            new PropertyDescriptor(decode(prepare("")), false, new IntegerField(110, 1, 65535, 1)),
            new PropertyDescriptor(decode(prepare("")), false, new ChoiceField(new String[] {POP, IMAP})),
            new PropertyDescriptor(decode(prepare("")), false, new ChoiceField(new String[] {PLAIN, SSL, START_TLS})),
            new PropertyDescriptor(decode(prepare("")), true),
            new PropertyDescriptor(decode(prepare("")), true, new PasswordField()),
            new PropertyDescriptor(decode(prepare("")), false, new ChoiceField(true)),
            new PropertyDescriptor(decode(prepare("")), false, new ChoiceField(true)),
            new PropertyDescriptor(decode(prepare("")), true, new DirectoryField()),
            new PropertyDescriptor(decode(prepare("")), true, new DirectoryField()),
            new PropertyDescriptor(decode(prepare("")), false, new BooleanField(false)),
            new PropertyDescriptor(decode(prepare("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };
    /**
     * Indexed lookup table for file suffixes, content-type markers, the charset name and
     * separators used throughout the class; indexes 0 to 9 are all referenced below.
     */
    private static final String[] STRINGS = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Connection, credential, key and output settings read by execute() and its helpers; all are
     * plain mutable fields set only through the setters below.
     */
    private String hostname;
    private int port;
    private String protocol;
    private String connectionType;
    private String username;
    private String password;
    private String privateDecryptionKey;
    private String verificationKey;
    private String messageDirectory;
    private String attachmentsDirectory;
    private boolean deleteMessages;
    private String debugFile;

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPrivateDecryptionKey() {
        return privateDecryptionKey;
    }

    public void setPrivateDecryptionKey(String privateDecryptionKey) {
        this.privateDecryptionKey = privateDecryptionKey;
    }

    public String getVerificationKey() {
        return verificationKey;
    }

    public void setVerificationKey(String verificationKey) {
        this.verificationKey = verificationKey;
    }

    public String getMessageDirectory() {
        return messageDirectory;
    }

    public void setMessageDirectory(String messageDirectory) {
        this.messageDirectory = messageDirectory;
    }

    public String getAttachmentsDirectory() {
        return attachmentsDirectory;
    }

    public void setAttachmentsDirectory(String attachmentsDirectory) {
        this.attachmentsDirectory = attachmentsDirectory;
    }

    public boolean getDeleteMessages() {
        return deleteMessages;
    }

    public void setDeleteMessages(boolean deleteMessages) {
        this.deleteMessages = deleteMessages;
    }

    public String getDebugFile() {
        return debugFile;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    /**
     * Stores each message before optionally deleting it, so a message is removed from the server
     * only after storeMessage returns without throwing. Messages skipped because their file
     * already exists are still deleted when deleteMessages is set.
     */
    @Override
    protected void execute() throws Exception {
        // Null when no debug file is configured; the iterators only enable client debugging for a
        // non-null stream.
        PrintStream debugStream = createDebugStream();
        try {
            Iterator messages = getMessageIterator(debugStream);
            while (messages.hasNext()) {
                storeMessage((EmailEntry) messages.next());
                if (deleteMessages) {
                    messages.remove();
                }
            }
        } finally {
            // Closes the debug log even if fetching or storing throws.
            IOTools.close(debugStream);
        }
    }

    /**
     * The second FileOutputStream argument (true) opens in append mode, so repeated runs add to
     * one log rather than overwriting it.
     */
    private PrintStream createDebugStream() throws IOException {
        return StringTools.isValidString(debugFile)
                ? new PrintStream(new FileOutputStream(debugFile, true))
                : null;
    }

    private Iterator getMessageIterator(PrintStream debugStream) throws Exception {
        if (POP.equals(protocol)) {
            return new POPMessages(hostname, port, username, password, connectionType, debugStream);
        }
        if (IMAP.equals(protocol)) {
            return new IMAPMessages(hostname, port, username, password, connectionType, debugStream);
        }

        // Any protocol other than the two choice values, including null, fails before a connection
        // is attempted.
        throw new IllegalStateException(STRINGS[0] + protocol);
    }

    private void storeMessage(EmailEntry message) throws Exception {
        // The server id doubles as the file name, which makes storing idempotent: a message whose
        // file already exists is skipped together with its attachments.
        File messageFile = new File(messageDirectory, message.id + STRINGS[5]);
        if (messageFile.exists()) {
            return;
        }
        // The stored bytes are those of the possibly decrypted message, not the raw mail.
        MailMessage mailMessage = applyPGP(message.message);
        store(mailMessage.toBytes(), messageFile);
        Enumeration attachments = mailMessage.getParts2();
        // The attachment folder (attachmentsDirectory/id) is created only when there is at least
        // one attachment.
        if (attachments.hasMoreElements()) {
            File attachmentsDir = new File(attachmentsDirectory, message.id);
            attachmentsDir.mkdirs();
            storeAttachments(attachments, attachmentsDir);
        }
    }

    /**
     * A signed message is checked and returned unchanged, without any decryption attempt; only
     * unsigned messages are tested for encryption. A message that is neither comes back as the
     * same instance.
     */
    private MailMessage applyPGP(MailMessage message) throws Exception {
        String contentType = message.getContentType();
        if (messageSigned(contentType)) {
            verifyMessage(message);
            return message;
        }
        if (messageEncrypted(contentType)) {
            message = decryptMessage(message);
        }
        return message;
    }

    /**
     * Plain substring match anywhere in the Content-Type value, including its parameters.
     */
    private boolean messageSigned(String contentType) {
        return contentType.indexOf(STRINGS[1])
                != -1;
    }

    private boolean messageEncrypted(String contentType) {
        return contentType.indexOf(STRINGS[7])
                != -1;
    }

    /**
     * Each attachment is written, then reported through an ExternalFileDownloadEvent with its
     * final file name and byte count.
     */
    private void storeAttachments(Enumeration attachments, File attachmentsDir) throws Exception {
        while (attachments.hasMoreElements()) {
            MimeFile attachment = (MimeFile) attachments.nextElement();
            File attachmentFile = getAttachmentFile(attachmentsDir, attachment.getFileName());
            store(attachment.getContent(), attachmentFile);
            attachmentReceived(attachmentFile.getName(), attachmentsDir.getAbsolutePath(), attachment.getContent().length);
        }
    }

    /**
     * Falls back to a timestamp-based name when the attachment has no usable name or the name
     * would land outside attachmentsDir; for example "../x" and "." both fall back.
     */
    private File getAttachmentFile(File attachmentsDir, String expectedName) {
        return StringTools.isValidString(expectedName) && isWithinDirectory(attachmentsDir, expectedName)
                ? new File(attachmentsDir, expectedName)
                : new File(attachmentsDir, System.currentTimeMillis() + STRINGS[8]);
    }

    private boolean isWithinDirectory(File directory, String name) {
        try {
            // Both paths are absolute and normalized so ".." segments are resolved before
            // comparison. Path.startsWith compares whole name elements, so "/a/bc" does not count
            // as inside "/a/b".
            Path base = directory.toPath().toAbsolutePath().normalize();
            // If name is itself absolute, resolve returns it unchanged, and it passes only if it
            // lies under base.
            Path target = base.resolve(name).normalize();
            // Equality with base is rejected because a name such as "." or "" would target the
            // directory itself rather than a file inside it.
            return target.startsWith(base) && !target.equals(base);
        } catch (InvalidPathException e) {
            // Names that the platform cannot turn into a path are treated as outside the
            // directory.
            return false;
        }
    }

    /**
     * Overwrites any existing file, since the stream is not opened in append mode; the stream is
     * closed even if the write fails.
     */
    private void store(byte[] contents, File file) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(contents);
        } finally {
            IOTools.close(out);
        }
    }

    private void attachmentReceived(String fileName, String localDir, long fileSize) {
        // domain is inherited from the base class; hostname and port identify the mail server as
        // the remote source.
        new ExternalFileDownloadEvent(
                domain,
                hostname,
                port,
                fileName,
                localDir,
                fileSize,
                true).fire();
    }

    /**
     * Without a configured verification key ring, verification is skipped silently. Otherwise the
     * first MIME part is treated as the signed content and the second as the signature, and
     * verify() is given the first part's full serialized bytes, headers included.
     */
    private void verifyMessage(MailMessage mailMessage) throws Exception {
        PGPPublicKeyRing verificationKeys = findVerificationKeys(verificationKey);
        if (verificationKeys == null) {
            return;
        }

        Enumeration parts = mailMessage.getParts();
        MimeEntity messageContent = (MimeEntity) parts.nextElement();
        byte[] data = messageContent.toBytes();
        MimeEntity signature = (MimeEntity) parts.nextElement();
        byte[] sig = signature.getDecodedData();
        FACTORY.createKeyRingFromRing(verificationKeys).verify(data, sig);
    }

    /**
     * Without a decryption key ring the message is returned unchanged. Otherwise the verification
     * ring, which may be null, is passed along so the decrypter can check signed ciphertext.
     */
    private MailMessage decryptMessage(MailMessage message) throws Exception {
        PGPSecretKeyRing decryptionKeys = findDecryptionKeys(privateDecryptionKey);
        if (decryptionKeys == null) {
            return message;
        }

        PGPPublicKeyRing verificationKeys = findVerificationKeys(verificationKey);
        byte[] encryptedData = getMessageData(message);
        byte[] decryptedData = FACTORY.createDecrypter(decryptionKeys, null, verificationKeys).decryptBytes(encryptedData);
        // Java evaluates arguments before the call, so replaceHeaders strips and rewrites the
        // message headers before createMessage reads them back from the same message.
        return createMessage(message, replaceHeaders(message, StringTools.decode(decryptedData, STRINGS[2])));

    }

    /**
     * Uses the text of the first part whose content type starts with the marker in STRINGS[6].
     * Returns an empty array when no part matches.
     */
    private byte[] getMessageData(MailMessage message) throws Exception {
        Enumeration parts = message.getParts();
        while (parts.hasMoreElements()) {
            MimeEntity part = (MimeEntity) parts.nextElement();
            if (part.getContentType().startsWith(STRINGS[6]))
                return StringTools.encode(part.getText(), STRINGS[2]);
        }
        return new byte[0];
    }

    /**
     * All original headers are removed first. If the decrypted text starts with a header block,
     * those headers replace the originals and only the body is returned. Otherwise a fixed content
     * type is set and the whole decrypted text becomes the body.
     */
    private String replaceHeaders(MailMessage message, String encoded) throws Exception {
        message.removeHeaders();
        String[] split = splitMessageData(encoded);
        if (StringTools.isValidString(split[0])) {
            setHeaders(message, split[0]);
            return split[1];
        } else {
            message.setContentType(STRINGS[3]);
            return encoded;
        }
    }

    private void setHeaders(MailMessage message, String headerData) throws Exception {
        // Pieces are rejoined without the separator when a header spans several of them. Example:
        // for pieces A, B, C where A alone has no name but A+B parses, one header A+B is added and
        // the loop resumes at C because i was already advanced. A trailing piece that never parses
        // is dropped.
        String[] headers = headerData.split(STRINGS[9]);
        for (int i = 0; i < headers.length; i++) {
            String headerStr = headers[i];
            ParameterizedHeader header = new ParameterizedHeader(StringTools.encode(headerStr, STRINGS[2]));
            // a header may continue over several lines; join them until it parses
            while (!header.hasName() && i < headers.length - 1) {

                headerStr += headers[++i];
                header = new ParameterizedHeader(StringTools.encode(headerStr, STRINGS[2]));
            }
            if (header.hasName()) {
                message.addHeader(header);
            }
        }
    }

    /**
     * Rebuilds the message from the header block of the template, which replaceHeaders has already
     * rewritten, then the STRINGS[4] separator, then the decrypted body. The result is parsed into
     * a new MailMessage.
     */
    private MailMessage createMessage(MailMessage template, String body) throws Exception {
        String[] split = splitMessageData(template);
        String fullMessage = split[0] + STRINGS[4] + body;
        return new MailMessage(StringTools.encode(fullMessage, STRINGS[2]));
    }

    /**
     * Iterator over every message in the IMAP mailbox, returning EmailEntry objects keyed by the
     * message UID. It connects in the constructor and disconnects the first time hasNext() finds
     * no more entries.
     */
    private static class IMAPMessages implements Iterator {

        public IMAPMessages(String hostname,
                            int port,
                            String username,
                            String password,
                            String connectionType,
                            PrintStream debug) throws WrappedException {
            store = getStore(hostname, port, username, password, connectionType);
            if (debug != null) {
                store.setDebug(true);
                store.setLogStream(debug);
            }
            store.connect();
            // The id list is captured once at connect time; a null search result becomes an empty
            // array so hasNext() needs no null check.
            ids = getMessageIDs();
            // Starts at -1 because next() increments before reading, so the first call reads
            // ids[0].
            index = -1;
        }

        public void remove() {
            try {
                store.deleteMessage(index);
            } catch (WrappedException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * With 3 ids, hasNext() is true while index is -1, 0 or 1; after the third next() leaves
         * index at 2 it returns false and disconnects.
         */
        public boolean hasNext() {
            try {
                // index points at the last returned entry, next() advances it first
                boolean hasNext = ids.length > 0 && index < ids.length - 1;
                if (!hasNext) {
                    store.disconnect();
                }
                return hasNext;
            } catch (WrappedException e) {
                throw new RuntimeException(e);
            }
        }

        public Object next() {
            index++;
            try {
                int id = ids[index];
                // Requests the UID range [id, id] and takes its single element, so the stored file
                // name is the UID rather than the sequence number.
                String uid = Integer.toString(store.getMessageUids(id, id)[0]);
                MailMessage message = store.fetchMessage(id);
                return new EmailEntry(uid, message);
            } catch (WrappedException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * This uses the nested class's own STRINGS, which shadows the outer table. A match on
         * STRINGS[0] gives a plain client; any other value gives the SSL client, with tunnel mode
         * 0 for STRINGS[1] and 1 otherwise.
         */
        private ImapClient getStore(String hostname, int port, String username, String password, String connectionType) {
            if (STRINGS[0].equals(connectionType)) {
                ImapClient store = new ImapClient(hostname, username, password);
                store.setPort(port);
                return store;
            }

            ProxiedSslClient sslStore = new ProxiedSslClient(hostname, username, password);
            sslStore.setTunnelMode(STRINGS[1].equals(connectionType) ? 0 : 1);
            sslStore.setPort(port);
            return sslStore;
        }

        private int[] getMessageIDs() throws WrappedException {
            int[] messages = store.searchAllIds();
            return messages != null ? messages : new int[0];
        }

        /**
         * For single-character input, flips the character with the same value used as this class's
         * default key before decode() applies its own key; longer strings pass through untouched.
         */
        private static char[] prepare(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ 71);
            }
            return chars;
        }

        // Decodes an obfuscated string constant
        private static String decode(char[] chars) {
            // Each character is XORed in place with one of five keys chosen by i % 5, and intern()
            // returns the canonical String instance.
            for (int i = 0, length = chars.length; i < length; ++i) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 119;
                        break;
                    case 1:
                        key = 116;
                        break;
                    case 2:
                        key = 64;
                        break;
                    case 3:
                        key = 75;
                        break;
                    default:
                        key = 71;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        /**
         * index always refers to the entry last returned by next(); remove() and next() both
         * depend on it.
         */
        private final ImapClient store;
        private final int[] ids;
        private int index;
        private static final String[] STRINGS = {decode(prepare("")), decode(prepare(""))};

    }

    /**
     * Iterator over all messages in the POP3 mailbox, using 1-based message numbers. It connects
     * in the constructor and disconnects when hasNext() first returns false.
     */
    private static class POPMessages implements Iterator {

        public POPMessages(String hostname,
                           int port,
                           String username,
                           String password,
                           String connectionType,
                           PrintStream debug) throws Pop3Exception {
            store = createImpl(hostname, port, username, password, connectionType);
            if (debug != null) {
                store.setDebug(true);
                store.setLog(debug);
            }
            store.connect();
            // The count is read once after connecting; messages that arrive later are not visited.
            count = store.getMessageCount();
            // Starts at 0 because next() increments before use, so message numbers run from 1 to
            // count; with count 3, next() yields 1, 2 and 3.
            index = 0;
        }

        /**
         * Deletes the message number most recently returned by next(), so it must follow a next()
         * call.
         */
        public void remove() {
            try {
                store.deleteMessage(index);
            } catch (Pop3Exception e) {
                throw new RuntimeException(e);
            }
        }

        public boolean hasNext() {
            try {
                boolean hasNext = count > 0 && index < count;
                if (!hasNext) {
                    store.disconnect();
                }
                return hasNext;
            } catch (Pop3Exception e) {
                throw new RuntimeException(e);
            }
        }

        public Object next() {
            index++;
            try {
                String uid = store.getMessageUid(index);
                MailMessage message = store.retrieveMessage(index);
                return new EmailEntry(uid, message);
            } catch (Pop3Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Uses the nested STRINGS table: STRINGS[1] selects a plain client, any other value
         * selects SSL, with security mode 0 for STRINGS[0] and 1 otherwise.
         */
        private Pop3Client createImpl(String hostname, int port, String username, String password, String connectionType) {
            if (STRINGS[1].equals(connectionType)) {
                Pop3Client store = new Pop3Client(hostname, username, password);
                store.setPort(port);
                return store;
            }

            SslPop3Client sslStore = new SslPop3Client(hostname, username, password);
            sslStore.setSecurityMode(STRINGS[0].equals(connectionType) ? 0 : 1);
            sslStore.setPort(port);
            return sslStore;
        }

        /**
         * Single-character input is XORed with this class's default key before decode(); other
         * lengths are returned as is.
         */
        private static char[] prepare(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ 85);
            }
            return chars;
        }

        // Decodes an obfuscated string constant
        private static String decode(char[] chars) {
            // Position-dependent XOR with a five-entry key cycle; the result is interned.
            for (int i = 0, length = chars.length; i < length; ++i) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 40;
                        break;
                    case 1:
                        key = 51;
                        break;
                    case 2:
                        key = 37;
                        break;
                    case 3:
                        key = 68;
                        break;
                    default:
                        key = 85;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        /**
         * count and index together drive hasNext(); index is 0 before the first next().
         */
        private final Pop3Client store;
        private final int count;
        private int index;
        private static final String[] STRINGS = {decode(prepare("")), decode(prepare(""))};

    }

    /**
     * Immutable pair of a server-side id and its fetched message; storeMessage uses the id as both
     * the message file name and the attachment folder name.
     */
    private static class EmailEntry {

        public EmailEntry(String id, MailMessage message) {
            this.id = id;
            this.message = message;
        }

        public final String id;
        public final MailMessage message;

    }

    /**
     * Applies an extra XOR only to one-character strings, then hands the array to decode(), which
     * modifies it in place.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 2);
        }
        return chars;
    }

    // Decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // Key selection cycles every five characters, so positions 0 and 5 use the same key.
        for (int i = 0, length = chars.length; i < length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
