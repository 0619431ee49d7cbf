/*
 * Creates SFTP file-transfer resources on request. The constructor registers the factory on an
 * EventContext for the request class, and handle answers each CreateResourceRequest whose
 * descriptor is an SftpResourceDescriptor. It builds an SshClient from the descriptor's host,
 * port, credentials, optional key-store key pair and timeout, and routes the client's debug output
 * to a null stream or a temp log file. It then connects and wraps the client in a
 * FileTransferResource. Any failure on that path is logged, the log stream is closed, and the
 * error is stored on the request rather than thrown.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.FileManager2;
import com.elrorio.SshClient;
import com.elrorio.inet.hostkey.ConnectionSettings;
import com.elrorio.inet.mft.common.KeyStoreAccessor;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.NullOutputStream;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.CreateResourceRequest;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SftpResourceFactory implements CreateResourceRequest.Handler {

    private final EventContext context;
    private final Logger logger;

    public SftpResourceFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.logger = Logger.getLogger(strings[2]);
        // Registers this instance for the request class. The class is resolved by name on first
        // use and cached in the static createRequestClass, so later factories skip the lookup.
        this.context.bind((createRequestClass == null ? (createRequestClass = classForName(strings[1])) : createRequestClass), this);
    }

    @Override
    public void handle(CreateResourceRequest request) {
        ResourceDescriptor descriptor = request.getDescriptor();
        // Descriptors of any other type are ignored, leaving the request with neither a resource
        // nor an error from this handler.
        if (!(descriptor instanceof SftpResourceDescriptor)) {
            return;
        }

        FileManager2 fileTransfer = null;
        try {
            fileTransfer = getFileTransfer((SftpResourceDescriptor) descriptor);
            // connect runs before the resource is built, so a request only receives a resource
            // whose client has connected.
            fileTransfer.connect();

            FileTransferResource fileTransferResource = new FileTransferResource(descriptor, fileTransfer);
            request.setResource(fileTransferResource);
        } catch (Throwable error) {
            logger.log(Level.WARNING, strings[0], error);
            closeLogging(fileTransfer);
            request.setError(new CreateResourceRequest.CreationException(error));
        }
    }

    private FileManager2 getFileTransfer(SftpResourceDescriptor resourceDescriptor) throws Exception {
        ConnectionSettings connectionSettings = new ConnectionSettings(resourceDescriptor.getHost(), resourceDescriptor.getPort(), resourceDescriptor.getUsername(), resourceDescriptor.getPassword());
        // A key pair is added only when the key string passes StringTools.isValidString; host,
        // port, username and password are always passed to ConnectionSettings.
        if (StringTools.isValidString(resourceDescriptor.getKey())) {
            KeyPair keyPair = getKeyPair(resourceDescriptor.getKey());
            connectionSettings.setKeyPair(keyPair);
        }
        SshClient fileTransfer = new SshClient(connectionSettings);
        fileTransfer.setTimeout((int) resourceDescriptor.getTimeout());

        setupLogging(fileTransfer, resourceDescriptor);

        return fileTransfer;
    }

    private KeyPair getKeyPair(String serializedArtifactKey) throws HandleException {
        KeyStoreAccessor keyStore = new KeyStoreAccessor(context, serializedArtifactKey).fire();
        // The public key is taken from the first certificate only, so an empty certificate array
        // throws here, and handle reports that as a creation error.
        KeyPair keyPair = new KeyPair(keyStore.getCertificates()[0].getPublicKey(), keyStore.getPrivateKey());
        return keyPair;
    }

    /**
     * Synchronized on the factory, so concurrent requests create log directories and temp files
     * one at a time.
     */
    private synchronized void setupLogging(FileManager2 fileTransfer, SftpResourceDescriptor resourceDescriptor) {
        String logDirectory = resourceDescriptor.getLogDirectory();
        if (!StringTools.isValidString(logDirectory)) {
            fileTransfer.setDebugStream(new PrintStream(new NullOutputStream()));
            fileTransfer.setDebug(false);
            return;
        }

        try {
            File directory = createDirectory(logDirectory);
            // The host is used as the temp-file prefix and createTempFile adds a unique part, so
            // each connection gets its own file. A host shorter than three characters makes
            // createTempFile throw IllegalArgumentException, which the catch below logs.
            File logFile = File.createTempFile(resourceDescriptor.getHost() + "", strings[3], directory);
            fileTransfer.setDebugStream(new PrintStream(new FileOutputStream(logFile)));
            fileTransfer.setDebug(true);
        } catch (Throwable error) {
            logger.log(Level.WARNING, strings[4], error);
        }
    }

    private void closeLogging(FileManager2 fileTransfer) {
        if (fileTransfer == null || fileTransfer.getLogStream() == null) {
            return;
        }

        IOTools.close(fileTransfer.getLogStream());
    }

    private File createDirectory(String logDirectory) {
        File directory = new File(logDirectory);
        if (!directory.exists()) {
            // Writing mkdirs() || exists() also accepts a directory that another thread or process
            // created between the two calls.
            Assert.isTrue(directory.mkdirs() || directory.exists(), strings[5]);
            // A directory created here is returned at once unless
            // SftpResourceDescriptor.shortCircuitFlag is set; only then does the isDirectory check
            // below run.
            if (!SftpResourceDescriptor.shortCircuitFlag) {
                return directory;
            }
        }

        Assert.isTrue(directory.isDirectory(), strings[6]);
        return directory;
    }

	static Class createRequestClass;
	

	/**
	 * Loads a class by name and rethrows ClassNotFoundException as NoClassDefFoundError with the
	 * original as its cause, so callers need no checked-exception handling.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError)new
				        NoClassDefFoundError().initCause(e);
		}
	}
	
	private static char[] toChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) cs[0] ^= 0x6a;
		return cs;
	}
	
	/**
	 * XORs each character with one of five keys, chosen by its index modulo 5, and interns the
	 * result. For one-character input, toChars has already applied the last key once.
	 */
	private static String decodeString(char[] cs) {
		for (int i = 0, l = cs.length; i < l; i++) {
			int c = cs[i];
			switch(i % 5) {
			case 0:
				c ^= 0x12;
				break;
			case 1:
				c ^= 0x64;
				break;
			case 2:
				c ^= 0x1d;
				break;
			case 3:
				c ^= 0x3b;
				break;
			default:
				c ^= 0x6a;
				break;
			}
			cs[i] = (char)c;
		}
		return new String(cs).intern();
	}
	
	private static final String[] strings = new String[] {
		decodeString(toChars("")),
		decodeString(toChars("")),
		decodeString(toChars("")),
		decodeString(toChars("")),
		decodeString(toChars("")),
		decodeString(toChars("")),
		decodeString(toChars(""))
	};
}
