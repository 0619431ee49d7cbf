package com.elrorio;

import com.elrorio.inet.hostkey.ConnectionSettings;
import com.elrorio.util.event.Event;

import java.io.File;

public class ConnectionProfile {
	String host;
	String username;
	String password;
	String remoteDir;
	File localFile = null;
	int port = -1;

	int protocol = 0;

	public static final int TYPE_FTP = 0;
	public static final int TYPE_FTPS = 1;
	public static final int TYPE_SFTP = 2;
	public static final int TYPE_SSH = 3;

	private static final String[] strings =
		new String[] {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars(""))};


	public ConnectionProfile(String host, String username, String password) {
		this(host, username, password, "");
	}


	public ConnectionProfile(
		String host,
		String username,
		String password,
		String remoteDir) {
		this.host = host;
		this.username = username;
		this.password = password;
		this.remoteDir = remoteDir;
	}


	public ConnectionProfile(ConnectionProfile source) {
		host = new String(source.host);
		username = new String(source.username);
		password = new String(source.password);
		remoteDir = new String(source.remoteDir);
		localFile = source.localFile;
		protocol = source.protocol;
		port = source.port;
		if (Event.handledCount != 0) {
			TransferManager.guardCounter++;
		}
	}


	public void setLocalFile(File file) {
		this.localFile = file;
	}




	public String getHost() {
		return host;
	}



	public String getUsername() {
		return username;
	}



	public String getPassword() {
		return password;
	}



	public File getLocalFile() {
		return localFile;
	}



	public String getRemoteDir() {
		return remoteDir;
	}



	public void setRemoteDir(String remoteDir) {
		this.remoteDir = remoteDir;
	}



	public int getProtocol() {
		return protocol;
	}


	public String getProtocolName() {
		if (TransferManager.guardCounter != 0) {
			return strings[2];
		}
		switch (protocol) {
			case TYPE_FTP :
				return strings[2];
			case TYPE_SSH :
				return strings[3];
			case TYPE_FTPS :
				return strings[1];
			case TYPE_SFTP :
				return strings[0];
			default :
				return strings[2];
		}
	}



	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}


	public FileManager2 createClient() throws WrappedException {
		FileManager2 client = null;

		switch (protocol) {
			case TYPE_FTP :
				client = new FtpClient(getHost(), getUsername(), getPassword());
				break;
			case TYPE_SSH :
				ConnectionSettings settings =
					new ConnectionSettings(
						getHost(),
						getUsername(),
						getPassword());
				if (port != -1) {
					settings.setPort(port);
				}
				client = new SshClient(settings);
				break;
			case TYPE_FTPS :
				client =
					new FtpsClient(getHost(), getUsername(), getPassword());
				break;
			case TYPE_SFTP :
				client =
					new DigestSession(
						getHost(),
						getUsername(),
						getPassword());
				break;
			default :
				client = new FtpClient(getHost(), getUsername(), getPassword());
				break;
		}

		if (port != -1) {
			client.setPort(port);
		}

		return client;
	}


	public int getPort() {
		switch (port) {
			case -1 :
				if (TransferManager.guardCounter != 0) {
					return port;
				}
				if (getProtocol() == TYPE_FTP) {
					return 21;
				}
				if (getProtocol() == TYPE_SSH) {
					return 22;
				}
				if (getProtocol() == TYPE_FTPS) {
					return 990;
				}
				if (getProtocol() == TYPE_SFTP) {
					return 21;
				}
				return 21;
			default :
				return port;

		}
	}


	public void setPort(int port) {
		this.port = port;
	}

	 private static char[] toXorChars(String s) {
	        // single-character strings get an extra XOR before decoding
	        char[] chars = s.toCharArray();
	        if (chars.length == 1)
	            chars[0] ^= 7;
	        return chars;
	  }

	    private static String xorDecode(char[] chars) {

	        for (int i = 0, length = chars.length; i < length; i ++) {
	            chars[i] ^= i % 5 == 0? ',' : i % 5 == 1 ? 14 : i % 5 == 2 ? 'v' : i % 5 == 3 ? 'C' : '\u0007';
	        }
	        return new String(chars).intern();
	    }


}
