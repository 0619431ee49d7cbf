/*
 * Runs a parsed transfer script. Each visit method handles one kind of script node, first
 * resolving its text through stripQuotes and expandVariables, then acting on the local file system
 * or on a remote connection. Connection settings build up in fields and in the properties table as
 * the setting visitors run. visit(ConnectNode) turns those settings into one of three client
 * types, held in the untyped client field. Remote visitors then pick their calls with instanceof
 * checks on that field. File-manager events and both FTP listener families are routed into
 * logLine, which writes to logStream while logging is on.
 */
package com.elrorio.ant;

import com.elrorio.FileCopiedEvent;
import com.elrorio.FileManager;
import com.elrorio.FileMovedEvent;
import com.elrorio.NamedEvent2;
import com.elrorio.TransferListener2;
import com.elrorio.inet.client.FtpClient;
import com.elrorio.inet.ftp.ChangeDirEvent;
import com.elrorio.inet.ftp.CommandChannel;
import com.elrorio.inet.ftp.CommandSentEvent;
import com.elrorio.inet.ftp.ConnectedEvent;
import com.elrorio.inet.ftp.ConnectionLostEvent;
import com.elrorio.inet.ftp.CreateDirEvent;
import com.elrorio.inet.ftp.DeleteDirEvent;
import com.elrorio.inet.ftp.DeleteFileEvent;
import com.elrorio.inet.ftp.DisconnectedEvent;
import com.elrorio.inet.ftp.DownloadEvent;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.ftp.ListingEvent;
import com.elrorio.inet.ftp.ProgressEvent;
import com.elrorio.inet.ftp.RenameEvent;
import com.elrorio.inet.ftp.ResponseEvent2;
import com.elrorio.inet.ftp.UploadEvent;
import com.elrorio.inet.hostkey.ConnectionSettings;
import com.elrorio.inet.session.SftpClient;
import com.elrorio.util.PasswordField;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * One instance both executes the nodes and receives the file-manager and FTP events they cause, so
 * a run's actions and its log share the same logStream and logging flag.
 */
public class ScriptExecutor implements NodeVisitor, TransferListener2,
		FtpListener, com.elrorio.inet.ftpevent.FtpListener
{

	/**
	 * Holds a CommandChannel, FtpClient or SftpClient, or null before the first connect; while it
	 * is null most remote visitors do nothing and the four upload visitors throw.
	 */
	private Object client;
	private String host;
	private String user;
	private String password;
	private String keyFile;
	/**
	 * -1 means unset, and every create method then leaves the client's own port in place.
	 */
	private int port = -1;
	/**
	 * In seconds; each create method multiplies by 1000, so the default 60 becomes 60000 ms.
	 */
	private int timeout = 60;
	/**
	 * Starts as System.out; closeLog closes it only after it has been replaced, for example by
	 * setLogFile.
	 */
	private PrintStream logStream = System.out;
	private boolean logging = true;
	private boolean secure = false;
	/**
	 * initClient picks the client type by prefix of this value; the initializer can read the
	 * static table because it is filled when the class loads, before any instance field
	 * initializer runs.
	 */
	private String protocol = encodedStrings[6];
	private boolean passive = true;
	/**
	 * Last word given by visit(WordNode); its default is the same table entry that makes that
	 * visitor turn SSL off.
	 */
	private String command = encodedStrings[7];
	/**
	 * Local directory that relative paths are tried against first; null means paths are used as
	 * given.
	 */
	private File baseDir = null;
	private String logFile;
	/**
	 * Script variables read by expandVariables; applySetting stores each value it handles here,
	 * even when it also changed a field.
	 */
	private Hashtable properties = new Hashtable();
	/**
	 * Performs local copy, move and delete; its events come back through the listener registered
	 * in the constructor.
	 */
	private FileManager fileOps = new FileManager();
	/**
	 * Message, keyword and prefix table, built once at class load by passing each entry through
	 * toChars and then decode; code elsewhere refers to entries only by index.
	 */
	private static final String[] encodedStrings = { decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars(""))};

	public ScriptExecutor()
	{
		// Registration lets onFileEvent and onStatusEvent log copies and moves made by the
		// SettingNode and CopyLocalFileNode visitors.
		fileOps.addListener(this);
	}

	/**
	 * Hashtable.put throws NullPointerException for a null key or value, so a null name or value
	 * fails here.
	 */
	public void setProperty(String name, String val)
	{
		properties.put(name, val);
	}

	public String getProperty(String name)
	{
		// Returns null for an unknown name; expandVariables then appends that as the text null.
		return (String) properties.get(name);
	}

	private String resolveText(String text)
	{
		// Stripping comes before expansion, so delimiters are removed from the script text itself
		// and never from values substituted into it.
		return expandVariables(stripQuotes(text));
	}

	/**
	 * Returns null for null input. When either delimiter test matches, the first and last
	 * characters are dropped: a wrapped value of length 5 gives substring(1, 4), three characters.
	 * A value of length 2 or less gives an empty result.
	 */
	public static String stripQuotes(String rawValue)
	{
		String targetString = null;

		if (rawValue != null)
		{
			if ((rawValue.startsWith("")) && (rawValue.endsWith("")))
			{
				// The length guard matters because a one-character value would make substring(1,
				// 0) throw.
				if (rawValue.length() > 2)
				{
					targetString = rawValue.substring(1, rawValue.length() - 1);
				}
				else
				{
					targetString = "";
				}
			}
			else if ((rawValue.startsWith("")) && (rawValue.endsWith("")))
			{
				if (rawValue.length() > 2)
				{
					targetString = rawValue.substring(1, rawValue.length() - 1);
				}
				else
				{
					targetString = "";
				}
			}
			else
			{
				targetString = rawValue;
			}
		}
		return targetString;
	}

	/**
	 * Builds a CommandChannel from the current fields and makes it the client. Only a set port and
	 * a non-null baseDir are applied, and the timeout goes in as milliseconds.
	 */
	public void createFtpClient()
	{
		CommandChannel client = new CommandChannel();
		client.addListener(this);
		client.setHostname(host);
		client.setUsername(user);
		client.setPassword(password);
		if (port != -1)
		{
			client.setPort(port);
		}
		// For example, a timeout of 30 seconds is passed as 30000.
		client.setTimeout(timeout * 1000);
		client.setLogging(logging);
		client.setLogStream(logStream);
		if (baseDir != null)
		{
			client.setLocalDir(baseDir);
		}
		client.setPassive(passive);
		this.client = client;
	}

	/**
	 * Builds an FtpClient. Its session factory is chosen by exact match of protocol against table
	 * entries 28, 56, 55 and 54, and a protocol matching none keeps the client's default factory.
	 * The remaining connection fields are then copied onto it.
	 */
	public void createSftpClient()
	{
		FtpClient sftp = new FtpClient();

		// Entry 28 is also the prefix initClient uses to route here, so a protocol that is exactly
		// that entry gets the explicit factory.
		if (protocol.equals(encodedStrings[28])
				|| protocol.equals(encodedStrings[56]))
		{
			sftp.setSessionFactory(FtpClient.EXPLICIT_SESSION_FACTORY);
		}
		else if (protocol.equals(encodedStrings[55]))
		{
			sftp.setSessionFactory(FtpClient.SECURE_SESSION_FACTORY);
		}
		else if (protocol.equals(encodedStrings[54]))
		{
			sftp.setSessionFactory(FtpClient.SECURE_TRANSFER_FACTORY);
		}
		sftp.addListener(this);
		sftp.setServerHost(host);
		sftp.setServerName(user);
		sftp.setProxyHostName(password);
		if (port != -1)
		{
			sftp.setPortNumber(port);
		}
		sftp.setTimeoutMs(timeout * 1000);
		sftp.setAutoLogin(logging);
		sftp.setDebugStream(logStream);
		if (baseDir != null)
		{
			sftp.setLocalDir(baseDir);
		}
		sftp.setSecure(passive);
		this.client = sftp;
	}

	/**
	 * Builds an SftpClient from a ConnectionSettings carrying host, user and password, adding the
	 * key file and port only when they are set.
	 */
	public void createProxyClient()
	{
		ConnectionSettings settings = new ConnectionSettings(host, user,
				password);
		// A non-null keyFile has already passed the existence check in setKeyFile.
		if (keyFile != null)
		{
			settings.setKeyFile(new File(keyFile));
		}
		if (port != -1)
		{
			settings.setPort(port);
		}
		SftpClient client = new SftpClient(settings);
		client.addListener(this);
		settings.setSoTimeout(timeout * 1000);
		client.setDebug(logging);
		client.setLogStream(logStream);
		if (baseDir != null)
		{
			client.setLocalDirectory(baseDir);
		}

		this.client = client;
	}

	/**
	 * Rebuilds the client from scratch. A protocol starting with entry 22 gets the SftpClient and
	 * one starting with entry 28 gets the FtpClient; anything else gets the CommandChannel. The
	 * old client is not disconnected here; scripts close it through visit(IntNode).
	 */
	public void initClient()
	{
		client = null;
		// The prefix checks are ordered, so a protocol that starts with both entries goes to the
		// SftpClient.
		if (protocol.startsWith(encodedStrings[22]))
		{
			createProxyClient();
			return;
		}
		if (protocol.startsWith(encodedStrings[28]))
		{
			createSftpClient();
			return;
		}
		createFtpClient();
	}

	/**
	 * These general node types carry no action here and return null.
	 */
	public Object visit(Node node, Object context)
	{
		return null;
	}

	public Object visit(ParseNode node, Object context)
	{
		return null;
	}

	public Object visit(CommandNode node, Object context)
	{
		return null;
	}

	/**
	 * Runs the resolved node text as an operating-system command through Runtime.exec. It waits
	 * for the command to exit, then copies its standard output and then its error output into the
	 * log.
	 */
	public Object visit(PathNode node, Object context) throws ParserException
	{
		String propertyValue = System.getProperty(encodedStrings[59]).toLowerCase();
		String cmd = resolveText(node.getText());
		// When the lower-cased system property starts with entry 62 and the command does not start
		// with entry 63, entry 61 is put in front of the command before it runs.
		if (propertyValue.startsWith(encodedStrings[62])
				&& !cmd.startsWith(encodedStrings[63]))
		{
			cmd = encodedStrings[61] + cmd;
		}
		Process proc = null;
		Runtime rt = Runtime.getRuntime();
		int procCode = -1;
		try
		{
			proc = rt.exec(cmd);
			// waitFor blocks until the process ends, so the output reaches the log only after the
			// command has finished.
			procCode = proc.waitFor();
			BufferedReader in = new BufferedReader(new InputStreamReader(proc
					.getInputStream()));
			BufferedReader err = new BufferedReader(new InputStreamReader(proc
					.getErrorStream()));
			String line = in.readLine();
			while (line != null)
			{
				logLine(line);
				line = in.readLine();
			}
			line = err.readLine();
			while (line != null)
			{
				logLine(line);
				line = err.readLine();
			}

			procCode = proc.exitValue();
		}
		catch (Exception e)
		{
			// The message quotes the raw node text, taken before quote stripping and expansion.
			throw new ParserException(encodedStrings[64] + node.getText()
					+ encodedStrings[60] + e.getMessage(),
					e);
		}
		return null;
	}

	/**
	 * Moves a local file from the resolved key path to the resolved value path through
	 * FileManager; a failure is rethrown as ParserException naming the source.
	 */
	public Object visit(SettingNode node, Object context) throws ParserException
	{
		File sourceFile = new File(resolveText(node.getKey()));
		File destFile = new File(resolveText(node.getValue()));
		try
		{
			fileOps.moveFile(sourceFile, destFile);
		}
		catch (Exception e)
		{
			throw new ParserException(encodedStrings[58]
					+ sourceFile
					+ encodedStrings[5]
					+ e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Copies a local file through FileManager; on success FileManager's event is logged by
	 * onFileEvent.
	 */
	public Object visit(CopyLocalFileNode node, Object context) throws ParserException
	{
		File sourceFile = new File(resolveText(node.getSource()));
		File destFile = new File(resolveText(node.getTarget()));
		try
		{
			fileOps.copyFile(sourceFile, destFile);
		}
		catch (Exception e)
		{
			throw new ParserException(encodedStrings[16]
					+ sourceFile
					+ encodedStrings[5]
					+ e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Sends the resolved text as a raw command on a CommandChannel or FtpClient; an SftpClient
	 * only gets a log line.
	 */
	public Object visit(CmdNode node, Object context) throws ParserException
	{
		String commandName = resolveText(node.getCommand());
		try
		{
			if (client instanceof CommandChannel)
			{
				((CommandChannel) client).sendCommand(commandName);
			}
			if (client instanceof SftpClient)
			{
				logLine(encodedStrings[69]);
			}
			if (client instanceof FtpClient)
			{
				((FtpClient) client).sendCommand(commandName);
			}
		}
		catch (Exception e)
		{
			throw new ParserException(encodedStrings[70] + commandName
					+ encodedStrings[5] + e.getMessage(),
					e);
		}
		return null;
	}

	/**
	 * Logs the resolved text, so variable references and escapes in it are expanded before
	 * printing.
	 */
	public Object visit(ValueNode2 node, Object context) throws ParserException
	{
		try
		{
			logLine(resolveText(node.getText()));
		}
		catch (Exception e)
		{
			throw new ParserException(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Stores the node value as a variable only. Unlike SetStringVariableNode it skips resolveText
	 * and applySetting, so no connection field changes.
	 */
	public Object visit(SetIntVariableNode node, Object context) throws ParserException
	{
		try
		{
			setProperty(node.getName(), node.getValue());
		}
		catch (Exception e)
		{
			throw new ParserException(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * As with the int variant, only the properties table changes.
	 */
	public Object visit(SetBooleanVariableNode node, Object context) throws ParserException
	{
		try
		{
			setProperty(node.getName(), node.getValue());
		}
		catch (Exception e)
		{
			throw new ParserException(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Prints the resolved prompt and reads one line from standard input, then applies that line as
	 * though the script had set the variable.
	 */
	public Object visit(PromptNode node, Object context) throws ParserException
	{
		try
		{
			String name = node.getName();
			String msg = resolveText(node.getPrompt());
			BufferedReader bin = new BufferedReader(new InputStreamReader(
					System.in));
			System.out.print(msg);
			String val = bin.readLine();
			applySetting(name, val);
		}
		catch (Exception e)
		{
			throw new ParserException(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Same as visit(PromptNode), but the input is read through PasswordField and the char array is
	 * turned into a String before it is applied.
	 */
	public Object visit(PromptMaskNode node, Object context) throws ParserException
	{
		try
		{
			String name = node.getName();
			String msg = resolveText(node.getPrompt());
			PasswordField pin = new PasswordField();
			char[] password = pin.getPassword(System.in, msg);
			String val = String.valueOf(password);
			applySetting(name, val);
		}
		catch (Exception e)
		{
			throw new ParserException(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Resolves the value first, then routes it through applySetting, so named connection settings
	 * take effect as well as being stored.
	 */
	public Object visit(SetStringVariableNode node, Object context) throws ParserException
	{
		try
		{
			String val = resolveText(node.getValue());
			String name = node.getName();
			applySetting(name, val);
		}
		catch (Exception e)
		{
			throw new ParserException(e.getMessage(), e);
		}

		return null;
	}

	/**
	 * Matches the name against seven table entries, each mapped to one setter. Any other name goes
	 * to applyIntSetting when the value parses as an int, and to applyBooleanSetting when it
	 * equals one of the two boolean keywords. The raw value is stored last, so a setter that
	 * throws leaves the variable unstored.
	 */
	private void applySetting(String name, String val) throws ParserException
	{
		if (name.equals(encodedStrings[18]))
		{
			setHost(val);
		}
		else if (name.equals(encodedStrings[23]))
		{
			setUser(val);
		}
		else if (name.equals(encodedStrings[25]))
		{
			setPassword(val);
		}
		else if (name.equals(encodedStrings[20]))
		{
			setLogFile(val);
		}
		else if (name.equals(encodedStrings[24]))
		{
			setKeyFile(val);
		}
		else if (name.equals(encodedStrings[26]))
		{
			setLineEnding(val);
		}
		else if (name.equals(encodedStrings[21]))
		{
			// A protocol starting with entry 28 or 22, the prefixes initClient routes to FtpClient
			// and SftpClient, also turns secure on.
			setProtocol(val);
			if (val.startsWith(encodedStrings[28])
					|| val.startsWith(encodedStrings[22]))
			{
				// setSecure can throw here, stopping the setting after setProtocol has already
				// changed protocol.
				setSecure(true);
			}
			else
			{
				setSecure(false);
			}
		}
		else
		{
			try
			{
				// A non-numeric value throws NumberFormatException, which is swallowed so the
				// boolean check below still runs; 21 reaches applyIntSetting as 21, while a word
				// skips it.
				applyIntSetting(name, Integer.parseInt(val));
			}
			catch (Exception e)
			{
			}
			if (val.equals(encodedStrings[27])
					|| val.equals(encodedStrings[19]))
			{
				// Boolean.valueOf is true only for the text true in any letter case, so a keyword
				// other than that text gives false.
				applyBooleanSetting(name, Boolean.valueOf(val).booleanValue());
			}
		}
		// Overwrites what the int or boolean path stored with the value as typed: 007 is first
		// stored as 7 by applyIntSetting, then replaced by 007 here.
		setProperty(name, val);
	}

	/**
	 * Maps three table names to setSecure, setLogging and setPassive, then stores the value in its
	 * canonical true or false form.
	 */
	private void applyBooleanSetting(String name, boolean boolVal)
			throws ParserException
	{
		if (name.equals(encodedStrings[38]))
		{
			// setSecure runs first, so a refused secure setting throws before protocol changes.
			setSecure(boolVal);
			// With either flag value, protocol becomes entry 22, which starts with itself, so the
			// next connect builds the SftpClient.
			setProtocol(encodedStrings[22]);
		}
		else if (name.equals(encodedStrings[36]))
		{
			setLogging(boolVal);
		}
		else if (name.equals(encodedStrings[37]))
		{
			setPassive(boolVal);
		}
		setProperty(name, new Boolean(boolVal).toString());
	}

	/**
	 * Maps two table names to port and timeout (seconds) and stores the decimal text on every
	 * path; the port branch returns early after storing its own copy.
	 */
	public void applyIntSetting(String name, int val)
	{
		if (name.equals(encodedStrings[32]))
		{
			setPort(val);
			setProperty(name, Integer.toString(val));
			return;
		}
		if (name.equals(encodedStrings[33]))
		{
			setTimeout(val);
		}
		setProperty(name, Integer.toString(val));
	}

	/**
	 * Chooses the handling from the resolved text. A boolean keyword goes to applyBooleanSetting,
	 * an int to applyIntSetting, and anything else to applySetting. So the value 42 for a name
	 * that applySetting would map to setHost only reaches applyIntSetting, and the host is not
	 * set.
	 */
	public Object visit(SetDynamicVariableNode node, Object context) throws ParserException
	{
		String name = node.getName();
		String strVal = resolveText(node.getValue());
		try
		{
			if (isBooleanText(strVal))
			{
				applyBooleanSetting(name, Boolean.valueOf(strVal)
						.booleanValue());
				return null;
			}
			if (isInteger(strVal))
			{
				applyIntSetting(name, Integer.parseInt(strVal));
				return null;
			}
			applySetting(name, strVal);
		}
		catch (Exception e)
		{
			throw new ParserException(e.getMessage(), e);
		}
		return null;
	}

	private boolean isInteger(String test)
	{
		// parseInt is the test itself, so text outside the int range, such as 3000000000, counts
		// as non-integer and falls through to applySetting.
		boolean success = true;
		try
		{
			Integer.parseInt(test);
		}
		catch (Exception e)
		{
			success = false;
		}
		return success;
	}

	private boolean isBooleanText(String test)
	{
		// Exact, case-sensitive comparison with the two keywords; null is never boolean.
		if ((test != null) && (test.equals(encodedStrings[27])
				|| test.equals(encodedStrings[19])))
		{
			return true;
		}
		return false;
	}

	/**
	 * Changes the remote working directory on the live client; before connect the client is null
	 * and nothing happens.
	 */
	public Object visit(ChangeDirectoryNode node, Object context) throws ParserException
	{
		String dirPath = resolveText(node.getPath());
		try
		{
			if (client instanceof CommandChannel)
			{
				((CommandChannel) client).changeDir(dirPath);
			}
			if (client instanceof SftpClient)
			{
				((SftpClient) client).changeDirectory(dirPath);
			}
			if (client instanceof FtpClient)
			{
				((FtpClient) client).changeDir(dirPath);
			}
		}
		catch (Exception e)
		{
			throw new ParserException(encodedStrings[17] + dirPath
					+ encodedStrings[5] + e.getMessage(),
					e);
		}
		return null;
	}

	public Object visit(ChangeLocalDirectoryNode node, Object context) throws ParserException
	{
		// baseDir is updated first, so later local path resolution uses it even when there is no
		// client or forwarding to the client fails.
		baseDir = new File(resolveText(node.getPath()));
		try
		{
			if (client instanceof CommandChannel)
			{
				((CommandChannel) client).setLocalDir(baseDir);
			}
			if (client instanceof SftpClient)
			{
				((SftpClient) client).setLocalDirectory(baseDir);
			}
			if (client instanceof FtpClient)
			{
				((FtpClient) client).setLocalDir(baseDir);
			}
		}
		catch (Exception e)
		{
			throw new ParserException(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Builds a fresh client from the settings gathered so far, so every connection setting must
	 * come before this node. FtpClient uses connectAndLogin and the other two types use connect.
	 */
	public Object visit(ConnectNode node, Object context) throws ParserException
	{
		initClient();
		try
		{
			if (client instanceof CommandChannel)
			{
				((CommandChannel) client).connect();
			}
			if (client instanceof SftpClient)
			{
				((SftpClient) client).connect();
			}
			if (client instanceof FtpClient)
			{
				((FtpClient) client).connectAndLogin();
			}
		}
		catch (Exception e)
		{
			// The stack trace is printed to standard error before the failure is wrapped for the
			// caller.
			e.printStackTrace();
			throw new ParserException(encodedStrings[85]
					+ e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Closes the live connection but keeps the reference; a later ConnectNode replaces it through
	 * initClient.
	 */
	public Object visit(IntNode node, Object context) throws ParserException
	{
		try
		{
			if (client instanceof CommandChannel)
			{
				((CommandChannel) client).disconnect();
			}
			if (client instanceof SftpClient)
			{
				((SftpClient) client).disconnect();
			}
			if (client instanceof FtpClient)
			{
				((FtpClient) client).closeSession();
			}
		}
		catch (Exception e)
		{
			throw new ParserException(encodedStrings[66]
					+ e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Deletes one remote file by its resolved path; failures name that path.
	 */
	public Object visit(DeleteNode node, Object context) throws ParserException
	{
		String srcFilePath = resolveText(node.getPath());
		try
		{
			if (client instanceof CommandChannel)
			{
				((CommandChannel) client).deleteFile(srcFilePath);
			}
			if (client instanceof SftpClient)
			{
				((SftpClient) client).deleteFile(srcFilePath);
			}
			if (client instanceof FtpClient)
			{
				((FtpClient) client).removeRemoteFile(srcFilePath);
			}
		}
		catch (Exception e)
		{
			throw new ParserException(encodedStrings[73]
					+ srcFilePath
					+ encodedStrings[5]
					+ e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Resolves the directory path and hands it to the live client; failures name the directory.
	 */
	public Object visit(DeleteDirectoryNode node, Object context) throws ParserException
	{
		String srcDirPath = resolveText(node.getPath());
		try
		{
			if (client instanceof CommandChannel)
			{
				((CommandChannel) client).deleteDirectory(srcDirPath, true);
			}
			if (client instanceof SftpClient)
			{
				((SftpClient) client).deleteDirectory(srcDirPath, true);
			}
			if (client instanceof FtpClient)
			{
				((FtpClient) client).changeOrCreateDir(srcDirPath, true);
			}
		}
		catch (Exception e)
		{
			throw new ParserException(encodedStrings[8]
					+ srcDirPath
					+ encodedStrings[5]
					+ e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Deletes local files in up to three steps. It tries the path under baseDir, then the path as
	 * given, and finally calls deleteMatching with baseDir or, without one, a null directory. The
	 * first path that exists is removed with deleteRecursively and ends the visit.
	 */
	public Object visit(NameNode node, Object context) throws ParserException
	{
		File srcFile = null;
		String srcFilePath = resolveText(node.getValue());
		try
		{
			if (this.baseDir != null)
			{
				srcFile = new File(this.baseDir, srcFilePath);
				if (srcFile.exists())
				{
					fileOps.deleteRecursively(srcFile);
					return null;
				}
				srcFile = new File(srcFilePath);
				if (srcFile.exists())
				{
					fileOps.deleteRecursively(srcFile);
					return null;
				}
				fileOps.deleteMatching(this.baseDir, srcFilePath);
			}
			else
			{
				srcFile = new File(srcFilePath);
				if (srcFile.exists())
				{
					fileOps.deleteRecursively(srcFile);
					return null;
				}
				fileOps.deleteMatching(null, srcFilePath);
			}
		}
		catch (Exception e)
		{
			// srcFile is assigned before any call that can throw, so the message names the last
			// candidate tried.
			throw new ParserException(encodedStrings[42]
					+ srcFile.getAbsolutePath() + encodedStrings[5]
					+ e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Like visit(NameNode) without the pattern step: if the path under baseDir does not exist, the
	 * path as given goes to deleteRecursively whether it exists or not. Only IOException is
	 * wrapped; other exceptions pass through unchanged.
	 */
	public Object visit(TextNode node, Object context) throws ParserException
	{
		File srcFile = null;
		String srcFilePath = resolveText(node.getValue());
		try
		{
			if (this.baseDir != null)
			{
				srcFile = new File(this.baseDir, srcFilePath);
				if (srcFile.exists())
				{
					fileOps.deleteRecursively(srcFile);
					return null;
				}
				srcFile = new File(srcFilePath);
				fileOps.deleteRecursively(srcFile);
			}
			else
			{
				srcFile = new File(srcFilePath);
				fileOps.deleteRecursively(srcFile);
			}
		}
		catch (IOException e)
		{
			throw new ParserException(encodedStrings[9]
					+ srcFile
					+ encodedStrings[5]
					+ e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Downloads one remote file by resolved path; SftpClient also receives the last path element
	 * from File.getName, for example c.txt for a/b/c.txt.
	 */
	public Object visit(StringNode node, Object context) throws ParserException
	{
		String srcFilePath = resolveText(node.getText());
		try
		{
			if (client instanceof CommandChannel)
			{
				((CommandChannel) client).download(srcFilePath);
			}
			if (client instanceof SftpClient)
			{
				((SftpClient) client).download(new File(srcFilePath).getName(), srcFilePath);
			}
			if (client instanceof FtpClient)
			{
				((FtpClient) client).downloadFile(srcFilePath);
			}
		}
		catch (Exception e)
		{
			throw new ParserException(encodedStrings[41]
					+ srcFilePath
					+ encodedStrings[5]
					+ e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Hands the resolved directory path to the live client; failures name the directory.
	 */
	public Object visit(NameNode2 node, Object context) throws ParserException
	{
		String srcDirPath = resolveText(node.getText());
		try
		{
			if (client instanceof CommandChannel)
			{
				((CommandChannel) client).downloadDirectory(srcDirPath, 0, false);
			}
			if (client instanceof SftpClient)
			{
				((SftpClient) client).downloadDirectory(srcDirPath, 0);
			}
			if (client instanceof FtpClient)
			{
				((FtpClient) client).deleteTree(srcDirPath);
			}
		}
		catch (Exception e)
		{
			throw new ParserException(encodedStrings[4]
					+ srcDirPath
					+ encodedStrings[5]
					+ e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Passes the resolved pattern to the live client; the failure message carries only the
	 * underlying message, not the pattern.
	 */
	public Object visit(MultiDownloadNode node, Object context) throws ParserException
	{
		String localFilePath = resolveText(node.getPattern());
		try
		{
			if (client instanceof CommandChannel)
			{
				((CommandChannel) client).deleteMatchingFiles(localFilePath);
			}
			if (client instanceof SftpClient)
			{
				((SftpClient) client).downloadMatchingFiles(localFilePath);
			}
			if (client instanceof FtpClient)
			{
				((FtpClient) client).deleteMatchingFiles(localFilePath);
			}
		}
		catch (Exception e)
		{
			throw new ParserException(encodedStrings[72]
					+ e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Resolves the local source against baseDir, falling back to the path as given when that file
	 * does not exist. With a null or blank remote path it uploads under the file's own name;
	 * otherwise it uses the remote path. Each client branch repeats the same resolution.
	 */
	public Object visit(UploadDirNode node, Object context) throws ParserException
	{
		File file;
		String localFilePath = resolveText(node.getLocalPath());
		String remoteFilePath = resolveText(node.getRemotePath());
		file = null;
		try
		{
			if (client instanceof CommandChannel)
			{
				CommandChannel channel = (CommandChannel) client;
				if (this.baseDir != null)
				{
					file = new File(this.baseDir, localFilePath);
					if (!file.exists())
					{
						file = new File(localFilePath);
					}
				}
				else
				{
					file = new File(localFilePath);
				}
				// trim makes a remote path of only spaces count as absent: three spaces trim to
				// length 0.
				if ((remoteFilePath == null)
						|| (remoteFilePath.trim().length() == 0))
				{
					channel.sendFile(file, true);
				}
				else
				{
					channel.sendFileAs(file, remoteFilePath, true);
				}
			}
			else if (client instanceof SftpClient)
			{
				SftpClient session = (SftpClient) client;
				if (this.baseDir != null)
				{
					file = new File(this.baseDir, localFilePath);
					if (!file.exists())
					{
						file = new File(localFilePath);
					}
				}
				else
				{
					file = new File(localFilePath);
				}
				if ((remoteFilePath == null)
						|| (remoteFilePath.trim().length() == 0))
				{
					session.uploadDirectory(file, 0);
				}
				else
				{
					session.uploadDirectory(file, remoteFilePath, 0);
				}
			}
			else if (client instanceof FtpClient)
			{
				FtpClient ftp = (FtpClient) client;
				if (this.baseDir != null)
				{
					file = new File(this.baseDir, localFilePath);
					if (!file.exists())
					{
						file = new File(localFilePath);
					}
				}
				else
				{
					file = new File(localFilePath);
				}
				if ((remoteFilePath == null)
						|| (remoteFilePath.trim().length() == 0))
				{
					ftp.uploadOrSkip(file, true);
				}
				else
				{
					ftp.uploadFileAs(file, remoteFilePath, true);
				}
			}
			else
			{
				// This is caught by the handler below and rewrapped with the local path added.
				throw new ParserException(
						encodedStrings[34]);
			}
		}
		catch (Exception e)
		{
			throw new ParserException(encodedStrings[35]
					+ localFilePath
					+ encodedStrings[5]
					+ e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Same baseDir fallback and blank-remote rule as visit(UploadDirNode), applied to a single
	 * file with each client's plain upload calls.
	 */
	public Object visit(UploadNode node, Object context) throws ParserException
	{
		String localFilePath = resolveText(node.getLocalPath());
		String remoteFilePath = resolveText(node.getRemotePath());
		File file = null;
		try
		{
			if (client instanceof CommandChannel)
			{
				CommandChannel channel = (CommandChannel) client;
				if (this.baseDir != null)
				{
					file = new File(this.baseDir, localFilePath);
					if (!file.exists())
					{
						file = new File(localFilePath);
					}
				}
				else
				{
					file = new File(localFilePath);
				}
				if ((remoteFilePath == null)
						|| (remoteFilePath.trim().length() == 0))
				{
					channel.uploadFile(file);
				}
				else
				{
					channel.uploadFileAs(file, remoteFilePath);
				}
			}
			else if (client instanceof SftpClient)
			{
				SftpClient session = (SftpClient) client;
				if (this.baseDir != null)
				{
					file = new File(this.baseDir, localFilePath);
					if (!file.exists())
					{
						file = new File(localFilePath);
					}
				}
				else
				{
					file = new File(localFilePath);
				}
				if ((remoteFilePath == null)
						|| (remoteFilePath.trim().length() == 0))
				{
					session.upload(file);
				}
				else
				{
					session.upload(file, remoteFilePath);
				}
			}
			else if (client instanceof FtpClient)
			{
				FtpClient ftp = (FtpClient) client;
				if (this.baseDir != null)
				{
					file = new File(this.baseDir, localFilePath);
					if (!file.exists())
					{
						file = new File(localFilePath);
					}
				}
				else
				{
					file = new File(localFilePath);
				}
				if ((remoteFilePath == null)
						|| (remoteFilePath.trim().length() == 0))
				{
					ftp.uploadFile(file);
				}
				else
				{
					ftp.uploadFileWithName(file, remoteFilePath);
				}
			}
			else
			{
				throw new ParserException(
						encodedStrings[74]);
			}
		}
		catch (Exception e)
		{
			// No file is resolved yet when there is no usable client
			throw new ParserException(encodedStrings[75]
					+ (file != null ? file.getAbsolutePath() : localFilePath)
					+ encodedStrings[5]
					+ e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Resolves the node path as a local file with the same baseDir fallback and uploads it under
	 * its own name; the node gives no separate remote name.
	 */
	public Object visit(AppendNode node, Object context) throws ParserException
	{
		String remoteFilePath = resolveText(node.getPath());
		File file = null;
		try
		{
			if (client instanceof CommandChannel)
			{
				CommandChannel channel = (CommandChannel) client;
				if (this.baseDir != null)
				{
					file = new File(this.baseDir, remoteFilePath);
					if (!file.exists())
					{
						file = new File(remoteFilePath);
					}
				}
				else
				{
					file = new File(remoteFilePath);
				}
				channel.uploadFile(file);
			}
			else if (client instanceof SftpClient)
			{
				SftpClient session = (SftpClient) client;
				if (this.baseDir != null)
				{
					file = new File(this.baseDir, remoteFilePath);
					if (!file.exists())
					{
						file = new File(remoteFilePath);
					}
				}
				else
				{
					file = new File(remoteFilePath);
				}
				session.upload(file);
			}
			else if (client instanceof FtpClient)
			{
				FtpClient ftp = (FtpClient) client;
				if (this.baseDir != null)
				{
					file = new File(this.baseDir, remoteFilePath);
					if (!file.exists())
					{
						file = new File(remoteFilePath);
					}
				}
				else
				{
					file = new File(remoteFilePath);
				}
				ftp.uploadOrSkip(file, true);
			}
			else
			{
				throw new ParserException(
						encodedStrings[87]);
			}
		}
		catch (Exception e)
		{
			// No file is resolved yet when there is no usable client
			throw new ParserException(encodedStrings[86]
					+ (file != null ? file.getAbsolutePath() : remoteFilePath)
					+ encodedStrings[5]
					+ e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Passes the resolved pattern to the live client, and throws when there is no client.
	 */
	public Object visit(MultiUploadNode node, Object context) throws ParserException
	{
		String remoteMatch = resolveText(node.getPattern());
		try
		{
			if (client instanceof CommandChannel)
			{
				((CommandChannel) client).deleteLocalMatching(remoteMatch);
			}
			else if (client instanceof SftpClient)
			{
				((SftpClient) client).uploadMatchingFiles(remoteMatch);
			}
			else if (client instanceof FtpClient)
			{
				((FtpClient) client).deleteLocalMatching(remoteMatch);
			}
			else
			{
				throw new ParserException(
						encodedStrings[67]);
			}
		}
		catch (Exception e)
		{
			throw new ParserException(encodedStrings[68]
					+ e.getMessage(), e);
		}
		return null;
	}

	public Object visit(WordNode node, Object context) throws ParserException
	{
		// The word is stored even when no client exists, so the value is kept whatever happens
		// below.
		this.command = resolveText(node.getText());
		try
		{
			// On a live client, entry 90 turns SSL on and entry 7 turns it off; any other word
			// changes only the field.
			if (client != null)
			{
				if (client instanceof CommandChannel)
				{
					if (command.equals(encodedStrings[90]))
					{
						((CommandChannel) client).enableSsl();
					}
					if (command.equals(encodedStrings[7]))
					{
						((CommandChannel) client).disableSsl();
					}
				}
				if (client instanceof SftpClient)
				{
					if (command.equals(encodedStrings[90]))
					{
						((SftpClient) client).setSecure(true);
					}
					if (command.equals(encodedStrings[7]))
					{
						((SftpClient) client).setSecure(false);
					}
				}
				if (client instanceof FtpClient)
				{
					if (command.equals(encodedStrings[90]))
					{
						((FtpClient) client).enableSsl();
					}
					if (command.equals(encodedStrings[7]))
					{
						((FtpClient) client).disableSsl();
					}
				}
			}
		}
		catch (Exception e)
		{
			throw new ParserException(encodedStrings[89]
					+ e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Renames a local file with File.renameTo, which signals failure by returning false, so a
	 * false result becomes a ParserException after the try. With baseDir set, both names are taken
	 * under it when the old file exists there; otherwise both are used as given.
	 */
	public Object visit(PairNode node, Object context) throws ParserException
	{
		File file = null;
		File newFile = null;
		String name = resolveText(node.getKey());
		String newName = resolveText(node.getValue());
		boolean renameSuccess = false;
		try
		{
			if (this.baseDir != null)
			{
				file = new File(baseDir, name);
				newFile = new File(baseDir, newName);
				if (file.exists())
				{
					renameSuccess = file.renameTo(newFile);
				}
				else
				{
					file = new File(name);
					newFile = new File(newName);
					renameSuccess = file.renameTo(new File(newName));
				}
			}
			else
			{
				file = new File(name);
				renameSuccess = file.renameTo(new File(newName));
			}
		}
		catch (Exception e)
		{
			throw new ParserException(encodedStrings[47]
					+ file.getAbsolutePath() + encodedStrings[5]
					+ e.getMessage(), e);
		}
		if (!renameSuccess)
		{
			throw new ParserException(encodedStrings[46]
					+ name + encodedStrings[45] + newName);
		}
		return null;
	}

	/**
	 * Renames on the remote side; visit(PairNode) handles local renames.
	 */
	public Object visit(RenameNode node, Object context) throws ParserException
	{
		String oldName = resolveText(node.getOldName());
		String newName = resolveText(node.getNewName());
		try
		{
			if (client instanceof CommandChannel)
			{
				((CommandChannel) client).renameFile(oldName, newName);
			}
			if (client instanceof SftpClient)
			{
				((SftpClient) client).renameFile(oldName, newName);
			}
			if (client instanceof FtpClient)
			{
				((FtpClient) client).renameRemote(oldName, newName);
			}
		}
		catch (Exception e)
		{
			throw new ParserException(encodedStrings[53] + oldName
					+ encodedStrings[5] + e.getMessage(),
					e);
		}
		return null;
	}

	/**
	 * Fetches a listing for the resolved name and logs it after the try; with no client the
	 * response stays null, and println writes the text null.
	 */
	public Object visit(ValueNode node, Object context) throws ParserException
	{
		String nameTerm = resolveText(node.getValue());
		String response = null;
		try
		{
			if (client instanceof CommandChannel)
			{
				if (nameTerm != null)
				{
					response = ((CommandChannel) client).getListing(nameTerm);
				}
				else
				{
					response = ((CommandChannel) client).getListing(nameTerm);
				}
			}
			else if (client instanceof SftpClient)
			{
				if (nameTerm != null)
				{
					response = ((SftpClient) client).getListing(nameTerm);
				}
				else
				{
					response = ((SftpClient) client).getListing(nameTerm);
				}
			}
			else if (client instanceof FtpClient)
			{
				if (nameTerm != null)
				{
					response = ((FtpClient) client).listRaw(nameTerm);
				}
				else
				{
					response = ((FtpClient) client).listRaw("");
				}
			}
		}
		catch (Exception e)
		{
			throw new ParserException(encodedStrings[65]
					+ e.getMessage(), e);
		}
		logLine(response);
		return null;
	}

	public Object visit(WaitNode node, Object context) throws ParserException
	{
		// This local timeout shadows the connection timeout field, which is left unchanged.
		int timeout = node.getSeconds();
		try
		{
			// Seconds to milliseconds: 5 gives 5000 ms; an interruption ends the wait early
			// without error.
			Thread.sleep(timeout * 1000);
		}
		catch (InterruptedException e)
		{
		}
		return null;
	}

	public boolean isLogging()
	{
		return this.logging;
	}

	public String getHost()
	{
		return this.host;
	}

	public File getBaseDir()
	{
		return this.baseDir;
	}

	public String getLogFile()
	{
		return this.logFile;
	}

	public String getCommand()
	{
		return this.command;
	}

	public boolean isPassive()
	{
		return this.passive;
	}

	public String getPassword()
	{
		return this.password;
	}

	public int getPort()
	{
		return this.port;
	}

	public boolean isSecure()
	{
		return this.secure;
	}

	public String getUser()
	{
		return this.user;
	}

	/**
	 * Updates the field and forwards the flag to a live client; forwarding errors are only
	 * printed, so the field change still stands.
	 */
	public void setLogging(boolean val)
	{
		logging = val;
		if (client != null)
		{
			try
			{
				if (client instanceof CommandChannel)
				{
					((CommandChannel) client).setLogging(logging);
				}
				if (client instanceof SftpClient)
				{
					((SftpClient) client).setDebug(logging);
				}
				if (client instanceof FtpClient)
				{
					((FtpClient) client).setAutoLogin(logging);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	/**
	 * Acts only on a live SftpClient, so a line ending set before connect has no effect on the
	 * client built later. The three keywords map to entry 0, carriage return and line feed; other
	 * values are ignored.
	 */
	public void setLineEnding(String val)
	{
		if (client instanceof SftpClient)
		{
			if (val.equals(encodedStrings[3]))
			{
				((SftpClient) this.client).setLineEnding(encodedStrings[0]);
			}
			if (val.equals(encodedStrings[1]))
			{
				((SftpClient) this.client).setLineEnding("\r");
			}
			if (val.equals(encodedStrings[2]))
			{
				((SftpClient) this.client).setLineEnding("\n");
			}
		}
	}

	public void setBaseDir(File val)
	{
		this.baseDir = val;
	}

	/**
	 * Opens the named file for writing and makes it the log stream. When opening throws
	 * FileNotFoundException, the path itself is created with mkdirs, and if that fails a
	 * ParserException names the absolute path.
	 */
	public void setLogFile(String val) throws ParserException
	{
		this.logFile = val;
		File baseDir = new File(logFile);
		FileOutputStream pointFile = null;
		try
		{
			pointFile = new FileOutputStream(new File(logFile));
		}
		catch (FileNotFoundException e)
		{
			boolean trySuccess = baseDir.mkdirs();
			if (trySuccess == false)
				throw new ParserException(encodedStrings[84]
						+ baseDir.getAbsolutePath());
		}
		catch (IOException e)
		{
			throw new ParserException(encodedStrings[84]
					+ baseDir.getAbsolutePath());
		}
		setLogStream(new PrintStream(pointFile));
	}

	/**
	 * Replaces the stream and forwards it to a live client; the previous stream is not closed
	 * here, only closeLog closes streams.
	 */
	public void setLogStream(PrintStream val)
	{
		this.logStream = val;
		if (client != null)
		{
			if (client instanceof CommandChannel)
			{
				((CommandChannel) client).setLogStream(logStream);
			}
			if (client instanceof SftpClient)
			{
				((SftpClient) client).setLogStream(logStream);
			}
			if (client instanceof FtpClient)
			{
				((FtpClient) client).setDebugStream(logStream);
			}
		}
	}

	public void setCommand(String val)
	{
		this.command = val;
	}

	/**
	 * Takes effect at the next client build; unlike setLogging it is not forwarded to a live
	 * client, and the same holds for host, user, password, port and timeout.
	 */
	public void setPassive(boolean val)
	{
		this.passive = val;
	}

	public void setPassword(String val)
	{
		this.password = val;
	}

	public void setPort(int val)
	{
		this.port = val;
	}

	public void setTimeout(int val)
	{
		this.timeout = val;
	}

	/**
	 * Refuses to turn security on when the system property named by entry 82 starts with any of
	 * five table prefixes, throwing before the field changes; turning it off skips the check.
	 */
	public void setSecure(boolean val) throws ParserException
	{
		if (val == true)
		{
			String propertyValue = System
					.getProperty(encodedStrings[82]);
			if (propertyValue.startsWith(encodedStrings[78])
					|| propertyValue.startsWith(encodedStrings[81])
					|| propertyValue.startsWith(encodedStrings[83])
					|| propertyValue.startsWith(encodedStrings[77])
					|| propertyValue.startsWith(encodedStrings[79]))
			{
				throw new ParserException(
						encodedStrings[80] + propertyValue + encodedStrings[76]);
			}
		}
		this.secure = val;
	}

	public void setUser(String val)
	{
		this.user = val;
	}

	/**
	 * Replaces a variable reference with its property value and repeats until no start marker is
	 * found, then unescapes the result; null input gives null.
	 */
	public String expandVariables(String text)
	{
		if (text != null)
		{
			StringBuffer targetString = new StringBuffer();
			int startIndex = text.indexOf(encodedStrings[52]);
			int endIndex = text.indexOf("", text
					.indexOf(encodedStrings[52]));
			if ((startIndex != -1) && (endIndex != -1))
			{
				// With startIndex 4 and endIndex 10, the name is text 6 to 10 exclusive. Text 0 to
				// 3 and everything after index 10 are kept, and the span 4 through 10 is replaced
				// by the value.
				targetString.append(text.substring(0, startIndex));
				String nextStep = text.substring(startIndex + 2,
						endIndex);
				targetString.append(getProperty(nextStep));
				targetString.append(text.substring(endIndex + 1));
				// One reference is resolved per pass, so a value that itself holds a reference is
				// expanded too; unescape runs only on the final pass.
				return expandVariables(targetString.toString());
			}

			targetString.append(text);

			return unescape(targetString.toString());
		}
		return null;
	}

	/**
	 * Turns a backslash and the next character into one output character for five escapes,
	 * consuming both; backslash-n becomes a line feed and backslash-t a tab. Any other character
	 * is copied as is.
	 */
	public static String unescape(String source)
	{
		StringBuffer newbuf = new StringBuffer(source.length());
		try
		{

			int i = 0;
			for (;;)
			{
				if (i >= source.length())
				{
					break;
				}
				source.charAt(i);
				// charAt(i + 1) throws when a backslash is the last character; the catch then ends
				// the scan and returns what was built, without that backslash.
				if ((source.charAt(i) == '\\') && (source.charAt(i + 1) == '"'))
				{
					newbuf.append("");
					i++;
				}
				else if ((source.charAt(i) == '\\')
						&& (source.charAt(i + 1) == 'r'))
				{
					newbuf.append("\r");
					i++;
				}
				else if ((source.charAt(i) == '\\')
						&& (source.charAt(i + 1) == 'n'))
				{
					newbuf.append("\n");
					i++;
				}
				else if ((source.charAt(i) == '\\')
						&& (source.charAt(i + 1) == 't'))
				{
					newbuf.append("\t");
					i++;
				}
				else if ((source.charAt(i) == '\\')
						&& (source.charAt(i + 1) == '\\'))
				{
					newbuf.append("");
					i++;
				}
				else
				{
					newbuf.append(source.charAt(i));
				}
				i++;
			}
		}
		catch (Exception e)
		{

		}

		return newbuf.toString();
	}

	/**
	 * Every handler that logs, and the visitors that print output, write through here, so turning
	 * logging off silences them all.
	 */
	public void logLine(String msg)
	{
		if (this.logging)
		{
			logStream.println(msg);
		}
	}

	/**
	 * Logs a FileManager copy as prefix, source, separator entry 30 and target; onStatusEvent uses
	 * the same layout for moves.
	 */
	public void onFileEvent(FileCopiedEvent evt)
	{
		this.logLine(encodedStrings[88]
				+ evt.getSource() + encodedStrings[30]
				+ evt.getTarget());
	}

	public void onConnectEvent(NamedEvent2 evt)
	{
		this.logLine(encodedStrings[51] + evt.getName());
	}

	public void onStatusEvent(FileMovedEvent evt)
	{
		this.logLine(encodedStrings[71]
				+ evt.getSource() + encodedStrings[30]
				+ evt.getTarget());
	}

	/**
	 * Handlers for the first FTP listener family; each logs a table prefix with the event's path
	 * or names.
	 */
	public void deleteDir(DeleteDirEvent event)
	{
		logLine(encodedStrings[50] + event.getPath());
	}

	public void deleteFile(DeleteFileEvent event)
	{
		logLine(encodedStrings[39] + event.getPath());
	}

	public void renameFile(RenameEvent event)
	{
		logLine(encodedStrings[57] + event.getOldName()
				+ encodedStrings[30] + event.getNewName());
	}

	public void createDir(CreateDirEvent event)
	{
		logLine(encodedStrings[43] + event.getPath());
	}

	public void changeDir(ChangeDirEvent event)
	{
		logLine(encodedStrings[48]
				+ event.getPath());
	}

	/**
	 * Sent commands, lost connections, progress, listings and responses are ignored by this
	 * listener.
	 */
	public void commandSent(CommandSentEvent event)
	{
	}

	public void connected(ConnectedEvent event)
	{
		logLine(encodedStrings[44] + event.getHost());
	}

	public void connectionLost(ConnectionLostEvent event)
	{
	}

	public void disconnected(DisconnectedEvent event)
	{
		logLine(encodedStrings[31]
				+ event.getReason());
	}

	/**
	 * Logs local path, offset and length between table fragments 14, 13, 15 and 12; upload uses
	 * the same layout with prefix 40.
	 */
	public void download(DownloadEvent event)
	{
		logLine(encodedStrings[14]
				+ event.getLocalPath() + encodedStrings[13]
				+ event.getOffset() + encodedStrings[15]
				+ event.getLength()
				+ encodedStrings[12]);
	}

	public void progress(ProgressEvent event)
	{
	}

	public void listing(ListingEvent event)
	{
	}

	public void responseReceived(ResponseEvent2 event)
	{
	}

	public void upload(UploadEvent event)
	{
		logLine(encodedStrings[40]
				+ event.getLocalPath() + encodedStrings[13]
				+ event.getOffset() + encodedStrings[15]
				+ event.getLength()
				+ encodedStrings[12]);
	}

	/**
	 * The second listener family mirrors the first, reading getDirName, getFileName and byte
	 * counts; renameFile uses prefix 29 where the first uses 57, and createDir uses 49 where the
	 * first uses 43.
	 */
	public void connected(com.elrorio.inet.ftpevent.ConnectedEvent event)
	{
		logLine(encodedStrings[44] + event.getHost());
	}

	public void deleteDir(com.elrorio.inet.ftpevent.DeleteDirEvent event)
	{
		logLine(encodedStrings[50] + event.getDirName());
	}

	public void deleteFile(com.elrorio.inet.ftpevent.DeleteFileEvent event)
	{
		logLine(encodedStrings[39] + event.getFileName());
	}

	public void renameFile(com.elrorio.inet.ftpevent.RenameFileEvent event)
	{
		logLine(encodedStrings[29] + event.getOldName()
				+ encodedStrings[30] + event.getNewName());
	}

	public void createDir(com.elrorio.inet.ftpevent.CreateDirEvent event)
	{
		logLine(encodedStrings[49] + event.getDirName());
	}

	public void changeDir(com.elrorio.inet.ftpevent.ChangeDirEvent event)
	{
		logLine(encodedStrings[48]
				+ event.getPath());
	}

	public void dirListing(com.elrorio.inet.ftpevent.DirListingEvent event)
	{
	}

	public void download(com.elrorio.inet.ftpevent.DownloadEvent event)
	{
		logLine(encodedStrings[14]
				+ event.getLocalPath() + encodedStrings[13]
				+ event.getBytesDone() + encodedStrings[15] + event.getTotalBytes()
				+ encodedStrings[12]);
	}

	public void disconnected(com.elrorio.inet.ftpevent.DisconnectedEvent event)
	{
		// This family reports the host where the first reports a reason.
		logLine(encodedStrings[31] + event.getHost());
	}

	public void progress(com.elrorio.inet.ftpevent.ProgressEvent event)
	{
	}

	public void upload(com.elrorio.inet.ftpevent.UploadEvent event)
	{
		logLine(encodedStrings[40]
				+ event.getLocalPath() + encodedStrings[13]
				+ event.getBytesDone() + encodedStrings[15] + event.getTotalBytes()
				+ encodedStrings[12]);
	}

	public String getKeyFileValue()
	{
		return keyFile;
	}

	/**
	 * Checks that the file exists when set and stores the path string as given; createProxyClient
	 * wraps it in a File again at connect.
	 */
	public void setKeyFile(String path) throws ParserException
	{
		File keyFile = new File(path);
		if (!keyFile.exists())
		{
			throw new ParserException(encodedStrings[10]
					+ keyFile.getAbsolutePath()
					+ encodedStrings[11]);
		}
		else
		{
			this.keyFile = path;
		}
	}

	public void closeLog()
	{
		// System.out is left open; any other stream, such as one from setLogFile, is closed.
		if (logStream != System.out)
		{
			logStream.close();
		}
	}

	public String getProtocol()
	{
		return protocol;
	}

	/**
	 * Stored without validation; initClient and createSftpClient read it at the next connect.
	 */
	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	// Prepares a masked string-table entry for decoding
	private static char[] toChars(String text)
	{
		char[] chars = text.toCharArray();
		// A one-character entry gets an extra XOR with 0x28 before decode applies its mask; longer
		// and empty entries pass through unchanged.
		if (chars.length == 1)
		{
			chars[0] ^= 0x28;
		}
		return chars;
	}

	// Removes the rotating XOR mask from a string-table entry
	private static String decode(char[] chars)
	{
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			// The key cycles through five values by position: index 7 gives 7 % 5 = 2 and key 103.
			switch (i % 5)
			{
			case 0:
				key = 100;
				break;
			case 1:
				key = 26;
				break;
			case 2:
				key = 103;
				break;
			case 3:
				key = 39;
				break;
			default:
				key = 40;
				break;
			}
			// XOR is its own inverse, so applying the same key again restores the input.
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern returns the canonical String instance, so equal table entries share one object.
		return new String(chars).intern();
	}
}
