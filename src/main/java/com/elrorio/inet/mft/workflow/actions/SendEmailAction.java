package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.MailMessage;
import com.elrorio.inet.mime.MimeFile;
import com.elrorio.inet.v.SmtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

/**
 * Sends one mail message over SMTP (plain, SSL or STARTTLS, as CheckEmailAction names the connection types),
 * PGP-encrypting the body for the public encryption key and signing it with the private signing key when they are set.
 */
public class SendEmailAction extends PGPEmailAction {

    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {LOG_ACTION_DESCRIPTOR};

    private String hostname;
    private int port;
    private String connectionType;
    private String username;
    private String password;
    private String publicEncryptionKey;
    private String privateSigningKey;
    private String from;
    private String to;
    private String subject;
    private String body;
    private String debugFile;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return "";
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPublicEncryptionKey(String publicEncryptionKey) {
        this.publicEncryptionKey = publicEncryptionKey;
    }

    public void setPrivateSigningKey(String privateSigningKey) {
        this.privateSigningKey = privateSigningKey;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    protected void execute() throws Exception {
        MailMessage message = createMessage();
        PrintStream debugStream = StringTools.isValidString(debugFile)
                ? new PrintStream(new FileOutputStream(debugFile, true))
                : null;
        SmtpClient client = createClient();
        try {
            if (debugStream != null) {
                client.setDebug(true);
                client.setLogStream(debugStream);
            }
            client.connect();
            try {
                if (StringTools.isValidString(username)) {
                    client.login(username, password);
                }
                client.sendMessage(message);
            } finally {
                client.disconnect();
            }
        } finally {
            IOTools.close(debugStream);
        }
    }

    private SmtpClient createClient() {
        SmtpClient client;
        if (CheckEmailAction.PLAIN.equals(connectionType)) {
            client = new SmtpClient(hostname);
        } else {
            com.elrorio.inet.smtp.SmtpClient sslClient = new com.elrorio.inet.smtp.SmtpClient(hostname);
            sslClient.setSecurityMode(CheckEmailAction.START_TLS.equals(connectionType)
                    ? com.elrorio.inet.smtp.SmtpClient.starttlsMode
                    : com.elrorio.inet.smtp.SmtpClient.sslMode);
            client = sslClient;
        }
        client.setPort(port);
        return client;
    }

    private MailMessage createMessage() throws Exception {
        PGPPublicKey encryptionKey = findEncryptionKey(publicEncryptionKey);
        PGPSecretKey signingKey = findSigningKey(privateSigningKey);
        PGPPrivateKey privateKey = signingKey != null
                ? signingKey.extractPrivateKey(null, new BouncyCastleProvider())
                : null;
        String text = body != null ? body : "";
        if (encryptionKey != null) {
            byte[] encrypted = FACTORY.createEncrypterFromKeys(encryptionKey, privateKey,
                    privateKey != null ? getUserId(signingKey.getPublicKey()) : "")
                    .encryptBytes(StringTools.encode(text, CHARSET), true, false, true);
            text = StringTools.decode(encrypted, CHARSET);
        }
        MailMessage message = new MailMessage(subject, from, to, text);
        if (encryptionKey == null && privateKey != null) {
            byte[] signature = FACTORY.createSignerFromKey(privateKey, getUserId(signingKey.getPublicKey()))
                    .transform(StringTools.encode(text, CHARSET), false);
            message.addPart(new MimeFile(signature));
        }
        return message;
    }
}
