/*
 * Creates WebDAV file-transfer resources on request. The constructor binds the factory on an
 * EventContext for the request class, and handle serves only requests whose descriptor is a
 * WebDavResourceDescriptor. For those it builds a URL from the SSL flag, host, port and optional
 * path. It then creates a WebdavFileManager from a login made of username and domain plus the
 * password, sets up debug logging, connects, and wraps the manager in a WebDavTransferResource. On
 * any Throwable the error is logged, the log stream is closed, and the failure is stored on the
 * request.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.FileManager2;
import com.elrorio.WebdavFileManager;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.NullOutputStream;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.CreateResourceRequest;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebDavResourceFactory implements CreateResourceRequest.Handler {

    private final EventContext context;
    private final Logger logger;

	/**
	 * Texts used by index below: 8 names the logger, 7 the request class, 2 and 3 the URL starts
	 * chosen by the SSL flag; the rest are log and assertion messages.
	 */
	private static final String[] messages = {
		decodeString(toChars("")),
		decodeString(toChars("")),
		decodeString(toChars("")),
		decodeString(toChars("")),
		decodeString(toChars("")),
		decodeString(toChars("")),
		decodeString(toChars("")),
		decodeString(toChars("")),
		decodeString(toChars(""))
	};

    public WebDavResourceFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.logger = Logger.getLogger(messages[8]);
        this.context.bind((createRequestClass == null ? (createRequestClass = classForName(messages[7])) : createRequestClass), this);
    }

    @Override
    public void handle(CreateResourceRequest request) {
        ResourceDescriptor descriptor = request.getDescriptor();
        if (!(descriptor instanceof WebDavResourceDescriptor)) {
            return;
        }

        WebdavFileManager fileTransfer = null;
        try {
            fileTransfer = getFileTransfer((WebDavResourceDescriptor) descriptor);
            fileTransfer.connect();
            // The resource is only created after connect returns without throwing.
            request.setResource(new WebDavTransferResource(descriptor, fileTransfer));
        } catch (Throwable error) {
            logger.log(Level.WARNING, messages[6], error);
            closeLogging(fileTransfer);
            request.setError(new CreateResourceRequest.CreationException(error));
        }
    }

    private WebdavFileManager getFileTransfer(WebDavResourceDescriptor resourceDescriptor) throws Exception {
        String url = createUrl(resourceDescriptor);
        // Username and domain are joined into one login string without checks, so a null value
        // appears as "null" in it.
        WebdavFileManager fileTransfer = new WebdavFileManager(url, resourceDescriptor.getUsername() + "" + resourceDescriptor.getDomain(), resourceDescriptor.getPassword());
        setupLogging(fileTransfer, resourceDescriptor);
        return fileTransfer;
    }

    private String createUrl(WebDavResourceDescriptor descriptor) {
        String protocol = descriptor.getUseSsl() ? messages[2] : messages[3];
        // The path is appended only when it passes StringTools.isValidString; otherwise the URL
        // ends with the port.
        String path = StringTools.isValidString(descriptor.getPath()) ? "" + descriptor.getPath() : "";
        return protocol + descriptor.getHost() + "" + descriptor.getPort() + path;
    }

    /**
     * Not synchronized, so two requests may create the same log directory at once; createDirectory
     * accepts a directory that appeared in the meantime.
     */
    private void setupLogging(FileManager2 fileTransfer, WebDavResourceDescriptor resourceDescriptor) {
        String logDirectory = resourceDescriptor.getLogDirectory();
        if (!StringTools.isValidString(logDirectory)) {
            fileTransfer.setDebugStream(new PrintStream(new NullOutputStream()));
            fileTransfer.setDebug(false);
            return;
        }

        try {
            File directory = createDirectory(logDirectory);
            // A host shorter than three characters makes createTempFile throw
            // IllegalArgumentException, which the catch below logs without failing the request.
            File logFile = File.createTempFile(resourceDescriptor.getHost() + "", messages[1], directory);
            fileTransfer.setDebugStream(new PrintStream(new FileOutputStream(logFile)));
            fileTransfer.setDebug(true);
        } catch (Throwable error) {
            logger.log(Level.WARNING, messages[0], error);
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
            // mkdirs() || exists() also succeeds when another thread or process created the
            // directory between the calls.
            Assert.isTrue(directory.mkdirs() || directory.exists(), messages[4]);
            if (!SftpResourceDescriptor.shortCircuitFlag) {
                return directory;
            }
        }

        Assert.isTrue(directory.isDirectory(), messages[5]);
        return directory;
    }

	static Class createRequestClass;
	

	/**
	 * Rethrows ClassNotFoundException as NoClassDefFoundError carrying the original as its cause.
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
		if (cs.length == 1) cs[0] ^= 0x2f;
		return cs;
	}
	
	/**
	 * XORs each character with a key chosen by index modulo 5, then interns the string.
	 */
	private static String decodeString(char[] cs) {
		for (int i = 0, l = cs.length; i < l; i++) {
			int c = cs[i];
			switch(i % 5) {
			case 0:
				c ^= 0x10;
				break;
			case 1:
				c ^= 0x42;
				break;
			case 2:
				c ^= 0x58;
				break;
			case 3:
				c ^= 0x41;
				break;
			default:
				c ^= 0x2f;
				break;
			}
			cs[i] = (char)c;
		}
		return new String(cs).intern();
	}
}
