package com.elrorio.inet.transfer;

import com.elrorio.inet.ClientSession;
import com.elrorio.inet.NamedSize;
import com.elrorio.inet.NullService;
import com.elrorio.inet.SessionChannel;
import com.elrorio.inet.connection.ConnectionFactory;
import com.elrorio.inet.connection.SimpleTransfer;
import com.elrorio.inet.hostkey.ConnectionSettings;
import com.elrorio.inet.transfer2.ConnectedEvent;
import com.elrorio.inet.transfer2.DisconnectedEvent;
import com.elrorio.inet.transfer2.SessionEvent;
import com.elrorio.inet.transfer2.TransferListener;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Vector;

/**
 * SCP client: over one SSH connection, runs the remote copy program on an exec channel for
 * each download or upload, and tells its listeners about the connection and each transfer.
 */
public class ScpClient {

    private static final String SOURCE_COMMAND = "scp -f ";
    private static final String SINK_COMMAND = "scp -t ";

    private final ConnectionSettings settings;
    private final ConnectionFactory factory = new ConnectionFactory();
    private final Vector listeners = new Vector();
    private ClientSession session;
    private InputStream channel;
    private File localDirectory = new File(System.getProperty("user.dir"));

    public ScpClient(ConnectionSettings settings) {
        LicenseChecker license = new LicenseChecker();
        if (!license.checkLicense()) {
            throw new RuntimeException(license.getMessage());
        }
        Assert.notNull(settings);
        this.settings = settings;
        factory.getTransport().setHostKeyVerifier(settings.getHostKeyVerifier());
    }

    public void addListener(TransferListener listener) {
        listeners.addElement(listener);
    }

    public void setDebug(boolean debug) {
        factory.setLogLevel(debug ? Logger.Level.FINE : Logger.Level.OFF);
    }

    public void setLogStream(PrintStream logStream) {
        factory.setOutput(logStream);
    }

    public File getLocalRoot() {
        return localDirectory;
    }

    public void setLocalDirectory(File localDirectory) {
        Assert.notNull(localDirectory);
        this.localDirectory = localDirectory;
    }

    public synchronized void connect() throws IOException {
        session = factory.connect(settings.getConnectionParameters(), settings.getCredentials());
        fireEvent(new ConnectedEvent(this, settings.getHost(), settings.getPort()));
    }

    public synchronized void disconnect() {
        if (session != null) {
            session.close();
            session = null;
            fireEvent(new DisconnectedEvent(this, settings.getHost(), settings.getPort()));
        }
    }

    /** The input of the channel of the transfer under way, or <code>null</code>. */
    public InputStream getChannel() {
        return channel;
    }

    /** Downloads a remote file into the local directory. */
    public synchronized File download(String remoteDirectory, String remoteName) throws IOException {
        SessionChannel exec = openChannel(SOURCE_COMMAND + join(remoteDirectory, remoteName));
        try {
            new TransferSession(this, channel, exec.getOutputStream(), localDirectory).receiveAll();
        } finally {
            closeChannel(exec);
        }
        return new File(localDirectory, remoteName);
    }

    /** Uploads a file of the local directory into a remote directory. */
    public synchronized void upload(String remoteDirectory, String name) throws IOException {
        File file = new File(localDirectory, name);
        SessionChannel exec = openChannel(SINK_COMMAND + remoteDirectory);
        InputStream in = null;
        try {
            TransferSession transfer = new TransferSession(this, channel, exec.getOutputStream(), localDirectory);
            transfer.checkReply(transfer.receive());
            transfer.send(new NamedSize(name, file.length()));
            transfer.checkReply(transfer.receive());
            transfer.setRemoteName(name);
            in = new FileInputStream(file);
            transfer.uploadStream(in, file.length());
            transfer.send(new NullService());
            transfer.checkReply(transfer.receive());
        } finally {
            IOTools.close(in);
            closeChannel(exec);
        }
    }

    void fireEvent(SessionEvent event) {
        Vector copy = (Vector) listeners.clone();
        for (int i = 0; i < copy.size(); i++) {
            event.dispatch((TransferListener) copy.elementAt(i));
        }
    }

    private SessionChannel openChannel(String command) throws IOException {
        if (session == null) {
            throw new IOException(settings.getHost());
        }
        SimpleTransfer transfer = new SimpleTransfer();
        transfer.transfer(session);
        SessionChannel exec = (SessionChannel) transfer.getStream();
        exec.sendCommand(command);
        channel = exec.getInputStream();
        return exec;
    }

    private void closeChannel(SessionChannel exec) {
        channel = null;
        exec.close();
    }

    private static String join(String directory, String name) {
        if (directory == null || directory.length() == 0) {
            return name;
        }
        return directory.endsWith("/") ? directory + name : directory + "/" + name;
    }
}
