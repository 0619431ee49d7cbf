/*
 * Event that carries a WebDAV HTTP request and response to its handlers, together with the domain,
 * login and password parsed from the AUTHORIZATION_HEADER header at construction. fire runs the
 * handlers and then asserts that the event was handled, which handlers mark through the public
 * setHandled. When WebMsg.controlFlag is set, construction also increments the shared
 * Event.controlCounter that WebConnection reads.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebDavRequest extends Event
{

	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private final String domain;
	private final String login;
	private final String password;
	private static final String AUTHORIZATION_HEADER;
    private static final String charsetName;

	public WebDavRequest(EventContext eventContext, HttpServletRequest request, HttpServletResponse response)
	{
		super(eventContext);
		boolean controlFlag = WebMsg.controlFlag;
		Assert.notNull(request);
		this.request = request;
		Assert.notNull(response);
		this.response = response;
		String credentials[] = parseCredentials();
		domain = credentials[0];
		login = credentials[1];
		password = credentials[2];
		if (controlFlag)
		{
			int counter = Event.controlCounter;
			counter++;
			Event.controlCounter = counter;
		}
	}

	public HttpServletRequest getRequest()
	{
		return request;
	}

	public HttpServletResponse getResponse()
	{
		return response;
	}

	public void setHandled() {
		super.setHandled();
	}

	/**
	 * The handlers run first, then assertHandled, whose HandleException reaches the caller.
	 */
	public WebDavRequest fire() throws HandleException
	{
		iterateHandlers();
		assertHandled();
		return this;
	}

	public String getDomain()
	{
		return domain;
	}

	public String getLogin()
	{
		return login;
	}

	public String getPassword()
	{
		return password;
	}

	protected void accept(EventHandler eventHandler)
	{
		((WebDavRequest$Handler)eventHandler).handle(this);
	}

	/**
	 * A missing header gives three nulls. Otherwise the value after the first space is
	 * Base64-decoded with charsetName and split; with no space, indexOf gives -1 and the whole
	 * value is decoded. Three parts become domain, login and password from the third, first and
	 * second parts. With two parts the first is cut at its last '@': "user@corp" and "pw" give
	 * domain "corp" and login "user", and "a@b@c" gives login "a@b". With no '@' or a trailing
	 * one, domain stays null. Any other count keeps only the first part as the login and uses an
	 * empty password.
	 */
	private String[] parseCredentials()
	{
        String authValue = request.getHeader(AUTHORIZATION_HEADER);
        if(authValue == null)
			return new String[] {
				null, null, null
			};
        String authb64Data = authValue.substring(authValue.indexOf(" ") + 1);
		String auth = StringTools.decode(Base64Format.parseData(authb64Data), charsetName);
		String credentials[] = auth.split("");
		if(credentials.length == 3)
			return new String[] {
				credentials[2], credentials[0], credentials[1]
			};
		if(credentials.length == 2)
		{
			int atSymbolIdx = credentials[0].lastIndexOf('@');
			if(atSymbolIdx < 0 || atSymbolIdx >= credentials[0].length() - 1)
				return new String[] {
					null, credentials[0], credentials[1]
				};
			else
				return new String[] {
					credentials[0].substring(atSymbolIdx + 1), credentials[0].substring(0, atSymbolIdx), credentials[1]
				};
		} else
		{
			return new String[] {
				null, credentials[0], ""
			};
		}
	}

	private static char[] toCharArrayKeyed(String s)
	{
		int algorithmKeyBase = 12;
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
		for(char encryptedChars2[] = encryptedChars; i < (encryptedChars = encryptedChars2).length; i++)
		{
			char symbol = encryptedChars2[i];
			int decryptedSymbol;
			switch(i % 5)
			{
			case 0:
				decryptedSymbol = 0x48;
				break;

			case 1:
				decryptedSymbol = 9;
				break;

			case 2:
				decryptedSymbol = 0x57;
				break;

			case 3:
				decryptedSymbol = 0x78;
				break;

			default:
				decryptedSymbol = 0xc;
				break;
			}
			decryptedSymbol = symbol ^ decryptedSymbol;
			encryptedChars2[i] = (char)decryptedSymbol;
		}

		return (new String(encryptedChars)).intern();
	}

	static 
	{
		// Decoded once at class load, before any constructor can call parseCredentials.
		charsetName = decodeString(toCharArrayKeyed(""));
		AUTHORIZATION_HEADER = decodeString(toCharArrayKeyed(""));
	}
}
