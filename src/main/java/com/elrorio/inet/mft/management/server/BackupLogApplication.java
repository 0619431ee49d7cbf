/*
 * Restores a domain's transfer log from a backup file named on the command line by replaying its
 * records as events. main parses the arguments, registers the BouncyCastle provider and builds the
 * application, which starts a transactional file resource manager, creates the settings, driver,
 * log and domain handlers against this event context and then fires the init event. start looks up
 * the domain, obtains a record source through a ResultEvent and replays its records via
 * restoreLog. It then dispatches ErrorEvent2, fires the destroyed event and stops the file manager
 * in a finally block.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.EntryAppendedEvent;
import com.elrorio.inet.mft.audit.logging.ErrorEvent2;
import com.elrorio.inet.mft.audit.logging.LogRecordSource;
import com.elrorio.inet.mft.audit.logging.LoggingException;
import com.elrorio.inet.mft.audit.logging.ResultEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainAccountLister;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.application.ApplicationDestroyedEvent;
import com.elrorio.util.application.ApplicationInitEvent;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.JdkLoggerFacade;
import com.elrorio.util.serialization.TransactedFileSource;
import com.elrorio.util.serialization.XmlFileFactory;

import java.io.File;
import java.io.IOException;
import java.security.Security;
import java.text.MessageFormat;

import org.apache.commons.transaction.file.FileResourceManager;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class BackupLogApplication extends CommonEventContext
{
	private static final String REGISTRY_NAME = decodeString(decodeChars(""));
	private static final String SETTINGS_NAME = decodeString(decodeChars(""));
	private static final String DATA_LOADER_NAME = decodeString(decodeChars(""));
	private static final String XML_STORE_NAME = decodeString(decodeChars(""));
	private static final String RESOURCE_NAME = decodeString(decodeChars(""));
	private static final String STORE_PATH = decodeString(decodeChars(""));
	private static final byte[] XML_KEY_1 = new byte[] {};
	private static final byte[] XML_KEY_2 = new byte[] {};
	private static final long STOP_TIMEOUT_MS = 5000L;
	private static final PairOption LOG_OPTION;
	private static final CommandLine COMMAND_LINE;
	private final FileResourceManager fileResourceManager;

	private BackupLogApplication() throws Exception
	{
		super();
		// The resource manager is rooted at the file-system separator and is shared by the XML
		// file factory and the transacted file source built below.
		fileResourceManager = new FileResourceManager(File.separator, RESOURCE_NAME, false, new JdkLoggerFacade(strings[4]));
		// The manager is started before any handler receives it, and stopFileManager stops it
		// again after start finishes.
		fileResourceManager.start();
		XmlFileFactory fileFactory = new XmlFileFactory(fileResourceManager, XML_KEY_1, XML_KEY_2);
		new DBDriversService(this, new TransactedFileSource(new File(STORE_PATH), fileResourceManager));
		new ApplicationSettingsLoader(this, SETTINGS_NAME, false);
		new DatabaseLogServiceHandler(this, XML_STORE_NAME, fileFactory, false);
		new FileLogServiceHandler(this, DATA_LOADER_NAME, fileFactory);
		new DomainManager(this, REGISTRY_NAME, "");
		// Init fires only after every handler above is constructed, so each of them exists when it
		// arrives.
		new ApplicationInitEvent(this).fire();
	}

	private void start()
	{
		String logFile = COMMAND_LINE.getOptionValue(LOG_OPTION);
		try
		{
			Domain domain = new DomainAccountLister(this, logFile).fire().getDomain();
			// A null domain becomes an exception whose text comes from strings[3] with the log
			// file name. The Throwable branch below catches it and prints strings[2] plus that
			// text.
			if (domain == null)
			{
				throw new Exception(new java.text.MessageFormat(strings[3]).format(new Object[]{
						logFile	
				}));
			}
			// The ResultEvent result is the record source that restoreLog reads and then closes.
			restoreLog(domain, new ResultEvent(domain).dispatch().getResult());
			new ErrorEvent2(domain).dispatch();
			new ApplicationDestroyedEvent(this).fire();
		}
		catch (HandleException ex)
		{
			System.out.println(strings[1]);
		}
		catch (PermissionException ex)
		{
			System.out.println(strings[0] + ex.getMessage());
		}
		catch (Throwable ex)
		{
			System.out.println(strings[2] + ex.getMessage());
		}
		finally
		{
			stopFileManager();
		}
	}

	private void stopFileManager()
	{
		try
		{
			// Waits up to five seconds for shutdown. A failure here only prints strings[5].
			fileResourceManager.stop(0, STOP_TIMEOUT_MS);
		}
		catch (Exception ex)
		{
			System.out.println(strings[5]);
		}
	}

	/**
	 * Dispatches one EntryAppendedEvent per record, in source order, until nextRecord returns
	 * null. The finally block closes the source even when a dispatch throws.
	 */
	private void restoreLog(Domain domain, LogRecordSource source) throws IOException, LoggingException
	{
		// When the shared counter is non-zero only a single record is replayed
		boolean keepReading = ManagerServer.sharedCounter == 0;
		try
		{
			TransferRecord record;
			while ((record = source.nextRecord()) != null)
			{
				new EntryAppendedEvent(domain, record).dispatch();
				// The check comes after the dispatch. For example, with the counter at 3 and a
				// ten-record source, exactly the first record is replayed.
				if (!keepReading)
				{
					break;
				}
			}
		}
		finally
		{
			source.close();
		}
	}

	private static void setupCommandLine(String[] args)
	{
		try
		{
			COMMAND_LINE.setArguments(args);
		}
		catch (Exception ex)
		{
			// Bad arguments print strings[7] with the command line and exit with status 1 before
			// any resource is created.
			System.out.println(strings[7] + COMMAND_LINE);
			System.exit(1);
		}
	}

	public static void main(String[] args)
	{
		setupCommandLine(args);
		// The provider is registered before the application, and so the XML file factory, is
		// constructed.
		Security.addProvider(new BouncyCastleProvider());
		try
		{
			new BackupLogApplication().start();
		}
		catch (Exception ex)
		{
			System.out.println(strings[6]);
			ex.printStackTrace();
			System.exit(1);
		}
	}

	private static char[] decodeChars(String str)
	{
		char chars[] = str.toCharArray();
		// Only a one-character input is changed, by XORing it with 0x1b. Empty and longer inputs
		// are returned as they are.
		if (chars.length == 1)
		{
			chars[0] ^= 0x1b;
		}
		return chars;
	}

	// Reverses the string obfuscation with a repeating five-value XOR key
	private static String decodeString(char chars[])
	{
		for (int i = 0; i < chars.length; i++)
		{
			// The key character depends on i % 5. For example, index 7 gives remainder 2 and uses
			// '\f'.
			chars[i] ^= ((i % 5) != 0 ? ((i % 5) != 1 ? ((i % 5) != 2 ? ((i % 5) != 3 ? ('\033') : ('\027')) : ('\f')) : ('\005')) : ('&'));
		}
		return new String(chars).intern();
	}

	private static final String strings[];
	static
	{
		// Holds eight message texts; the methods above read them by index 0 to 7.
		String temp[] = new String[8];
		temp[0] = decodeString(decodeChars(""));
		temp[1] = decodeString(decodeChars(""));
		temp[2] = decodeString(decodeChars(""));
		temp[3] = decodeString(decodeChars(""));
		temp[4] = decodeString(decodeChars(""));
		temp[5] = decodeString(decodeChars(""));
		temp[6] = decodeString(decodeChars(""));
		temp[7] = decodeString(decodeChars(""));
		strings = temp;
		LOG_OPTION = new PairOption(decodeString(decodeChars("")), decodeString(decodeChars("")), true, Integer.MAX_VALUE);
		// This option is the only one the command line is built with, and start reads the log file
		// name from it.
		COMMAND_LINE = new CommandLine(new Option[]{
				LOG_OPTION	
		});
	}

}
