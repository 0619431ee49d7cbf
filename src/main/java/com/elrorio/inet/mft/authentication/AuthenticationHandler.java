/*
 * Handles a login event in three ordered steps, stopping at the first one that throws. It checks
 * the name and password with an Authentication, fires an AuthenticationEvent with no account, then
 * optionally asks the domain to get or create the account. The Authentication and AccountProvider
 * come from an AuthenticationProvider at construction and can be handed on through applyTo. Each
 * failure becomes an error on the event. A rejected check becomes DefaultException, ErrorDetails
 * becomes DefaultVariant, and anything else is logged and wrapped in a ChainedException.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.Authenticator;
import com.elrorio.inet.ChainedException;
import com.elrorio.inet.DefaultException;
import com.elrorio.inet.DefaultVariant;
import com.elrorio.inet.ValueEvent2;
import com.elrorio.inet.mft.AuthenticationEvent;
import com.elrorio.inet.mft.ErrorDetails;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.AccountProvider;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountGetOrCreateRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.RegexpFilter;
import com.elrorio.util.event.HandleException;

import java.util.logging.Level;
import java.util.regex.Matcher;

/**
 * Provides basic authentication-only functionality.
 * Forwards all authentication to the <code>Authentication</code> provider
 * associated with parameterized <code>AuthenticationProvider</code>. On
 * success, the specified <code>AccountProvider</code> is used to load the
 * <code>Account</code>.
 * 
 */
public class AuthenticationHandler extends AbstractAuthenticationModule implements Authenticator
{
	/////////////////////////////////////////////////////////////////////////
	// Public API  /////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////
	
	/**
	 * Constructor
	 *
	 * @param domain Domain to which to bind
	 * @param provider User name and Account provider
	 */
	public AuthenticationHandler(Domain domain, AuthenticationProvider provider)
	{
		super(domain);
		
		m_authentication = provider.getAuthentication();
		// A null Authentication is refused here, because onEvent calls it on every login. A null
		// AccountProvider is allowed and only turns off the account step.
		Assert.notNull(m_authentication);

		m_account = provider.getAccount();

		logger.log(Level.INFO, messages[2] + this.domain);
		// Binding comes last, after both fields are set, so no event can reach a handler that is
		// only half built.
		bindEvents();
	}	
	
	/**
	 * Allows this object to pass settings to parameterized AuthenticationReceiver.
	 * 
	 * @param receiver Receiver of this object's settings.  
	 */
	public void applyTo(AuthenticationReceiver receiver)
	{
		// Passes on the same references this handler uses, so the receiver shares its
		// Authentication and AccountProvider.
		receiver.setAuthentication(m_authentication);
		receiver.setAccount(m_account);
	}
	
	/* (non-Javadoc)
	 * @see com.elrorio.inet.Authenticator#authenticate(com.elrorio.inet.ValueEvent2)
	 */
	public void onEvent(ValueEvent2 event) 	
	{
		try {
			// The credential check runs first, so a rejected password never reaches the
			// AuthenticationEvent or the account request.
			checkAuthentication(event);

			// The event carries a null account because none has been loaded yet at this point.
			new AuthenticationEvent(domain, null, event.getValue().toCharArray()).authenticate();
			applySearch(event);

			// setHandled is reached only after all three steps succeed. An exception from any step
			// leaves the event unhandled, with an error set instead.
			event.setHandled();
		}
		catch (AuthenticationFailedException x) {
			event.setError(new DefaultException());
		}
		catch (ErrorDetails x) {
			event.setError(new DefaultVariant());
		}		
		catch (Exception x) {
			// This catch sits after the two specific ones, so it only sees other failures, such as
			// a HandleException from applySearch.
			logger.log(Level.INFO, messages[0], x);
			event.setError(new ChainedException(x));
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {		
		return messages[3];
	}	
	
	/////////////////////////////////////////////////////////////////////////
	// Protected API  /////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////	
	
	/* (non-Javadoc)
	 * @see com.elrorio.inet.mft.common.AbstractAuthenticationModule#bindEvents()
	 */
	protected synchronized void bindEvents()
	{
		super.bindEvents();
		domain.bind(
			(handlerClass == null) ? (handlerClass = loadClass(messages[1])) : handlerClass,
			this);
	}

	/* (non-Javadoc)
	 * @see com.elrorio.inet.mft.common.AbstractAuthenticationModule#unbindEvents()
	 */
	protected synchronized void unbindEvents()
	{
		domain.unbind(
			(handlerClass == null) ? (handlerClass = loadClass(messages[1])) : handlerClass,
			this);
		// The superclass unbinds after this handler's own binding is removed, the reverse of
		// bindEvents.
		super.unbindEvents();
	}
	
	/////////////////////////////////////////////////////////////////////////
	// Private API  ///////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////	
	
	private void checkAuthentication(ValueEvent2 event)
		throws AuthenticationFailedException
	{
		// A false result is turned into an exception so that onEvent handles it in its catch
		// chain.
		if(!m_authentication.perform(event.getName(), event.getValue()))
			throw new AuthenticationFailedException();
	}
	
	private void applySearch(ValueEvent2 event)
		throws HandleException
	{
		// The account step is skipped when the event is disabled or no AccountProvider was given.
		// Authentication still counts as successful in that case.
		if (!event.isEnabled() || m_account == null)		
			return;
		
		// Matcher.quoteReplacement escapes any $ or \ in the user name, so that text is used
		// literally as the replacement for m_pattern.
		new AccountGetOrCreateRequest(
			domain,
			event.getName(),
			event.getValue(),
			new RegexpFilter(m_pattern, Matcher.quoteReplacement(event.getName())),
			m_account)
		.dispatch();												
	}	
	
	static Class loadClass(String className)
	{
		Class clazz;
		try
		{
			clazz = Class.forName(className);
		}
		catch(ClassNotFoundException x)
		{
			// The checked ClassNotFoundException is rethrown as a NoClassDefFoundError that keeps
			// it as its cause.
			throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(x);
		}
		return clazz;
	}
	
	/////////////////////////////////////////////////////////////////////////
	// State         /////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////
	private static final String m_pattern = xorToString(toXorChars(""));
	
	private final Authentication m_authentication;
	/**
	 * May be null; applySearch checks it before every use.
	 */
	private final AccountProvider m_account;
	
	/**
	 * Static cache of the bound event class, shared by all instances and loaded lazily by
	 * bindEvents or unbindEvents.
	 */
	static Class handlerClass;
	
	private static final String[] messages =
		new String[]{
				xorToString(toXorChars("")),
				xorToString(toXorChars("")),
				xorToString(toXorChars("")),
				xorToString(toXorChars(""))
				};

	/**
	 * Changes only a one-character input, XORing it with the same value that xorToString applies
	 * at every fifth index.
	 */
	private static char[] toXorChars(String xorCharsString) {
		char[] charArray = xorCharsString.toCharArray();
		if(charArray.length == 1)
		{
			charArray[0] ^= 6;
		}

		return charArray;
	}

	/**
	 * Rewrites the given array in place, using one of five XOR keys chosen by index mod 5, and
	 * returns the interned result.
	 */
	private static String xorToString(char[] xorChars)
	{
		char[] result = xorChars;
		int length = xorChars.length;


		for(int i = 0; i < length; ++i)
		{
			switch(i % 5)
			{
			case 0:
				result[i] = (char)(result[i] ^ 7);
				break;
			case 1:
				result[i] = (char)(result[i] ^ 77);
				break;
			case 2:
				result[i] = (char)(result[i] ^ 67);
				break;
			case 3:
				result[i] = (char)(result[i] ^ 7);
				break;
			default:
				result[i] = (char)(result[i] ^ 6);
			}
		}

		return (new String(result)).intern();
	}
}
