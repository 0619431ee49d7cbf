/*
 * Exposes an HTTP request as a Connection by copying its local and remote addresses, ports and
 * scheme at construction, with optional input and output streams. Timeout access is unsupported,
 * close does nothing and isClosed always returns false. The constructor also reads
 * WebMsg.controlFlag and Event.controlCounter, shared static state that WebDavRequest updates.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

public class WebConnection
  	implements Connection
{

	private final String localAddress;
	private final int localPort;
	private final String remoteAddress;
	private final int remotePort;
	private final String scheme;
	private final InputStream in;
	private final OutputStream out;
	private static final String[] strings;

	public WebConnection(HttpServletRequest request, InputStream in, OutputStream out)
	{
		super();
		boolean controlFlag = WebMsg.controlFlag;
		this.localAddress = request.getLocalAddr();
		this.localPort = request.getLocalPort();
		this.remoteAddress = request.getRemoteAddr();
		this.remotePort = request.getRemotePort();
		this.scheme = request.getScheme();
		this.in = in;
		this.out = out;
		// Sets WebMsg.controlFlag to the opposite of the value read on entry whenever
		// Event.controlCounter is non-zero.
		if (Event.controlCounter != 0)
		{
			WebMsg.controlFlag = !controlFlag;
		}
	}

	public String getRemoteAddress()
	{
		return remoteAddress;
	}

	public int getRemotePort()
	{
		return remotePort;
	}

	public String getLocalAddress()
	{
		return localAddress;
	}

	public int getLocalPort()
	{
		return localPort;
	}

	public long getTimeout()
		throws IOException
	{
		throw new IOException(strings[0]);
	}

	public void setTimeout(long millis)
		throws IOException
	{
		throw new IOException(strings[0]);
	}

	/**
	 * A stream is returned only if one was given to the constructor; RequestContext passes null
	 * for both, so there these getters throw IOException.
	 */
	public InputStream getInputStream()
		throws IOException
	{
		if(in != null)
			return in;
		else
			throw new IOException(strings[0]);
	}

	public OutputStream getOutputStream()
		throws IOException
	{
		if(out != null)
			return out;
		else
			throw new IOException(strings[0]);
	}

	/**
	 * True only when the scheme equals strings[1], ignoring case.
	 */
	public boolean isProtected()
	{
		return strings[1].equalsIgnoreCase(scheme);
	}

	public void close()
	{
	}

	public boolean isClosed()
	{
		return false;
	}

	private static char[] toCharArrayKeyed(String s)
	{
		int algorithmKeyBase = 31;
		char digits[] = s.toCharArray();
		if(digits.length == 1)
		{
			digits[0] = (char)(digits[0] ^ algorithmKeyBase);
		}
		return digits;
	}

	private static String decodeString(char encryptedChars[])
	{
		int i = 0;
		// The same array is reused on every pass. Each character is XORed with a mask picked by
		// its index modulo 5, so index 5 uses the case-0 mask again.
		for(char encryptedChars2[] = encryptedChars; i < (encryptedChars = encryptedChars2).length; i++)
		{
			char symbol = encryptedChars2[i];
			int decryptedSymbol;
			switch(i % 5)
			{
			case 0:
				decryptedSymbol = 0x4a;
				break;

			case 1:
				decryptedSymbol = 0x4c;
				break;

			case 2:
				decryptedSymbol = 0x2a;
				break;

			case 3:
				decryptedSymbol = 0x4b;
				break;

			default:
				decryptedSymbol = 0x1f;
				break;
			}
			decryptedSymbol = symbol ^ decryptedSymbol;
			encryptedChars2[i] = (char)decryptedSymbol;
		}

		return (new String(encryptedChars)).intern();
	}

	static
	{
		String encryptedArray[] = new String[2];
		encryptedArray[0] = decodeString(toCharArrayKeyed(""));
		encryptedArray[1] = decodeString(toCharArrayKeyed(""));
		strings = encryptedArray;
	}
}
