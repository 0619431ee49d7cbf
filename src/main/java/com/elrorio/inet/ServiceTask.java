package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.AbstractTask;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceTask extends AbstractTask
{
	public ServiceTask(SessionContext context)
	{
		Assert.notNull(context);
		session = context;
		logger = Logger.getLogger(strings[0]);
	}

	public SessionContext getSession()
	{
		return session;
	}

	public void cancel()
	{
		synchronized (canceled)
		{
			if (canceled.isTrue())
			{
				return;
			} else
			{
				super.cancel();
				session.close();
				return;
			}
		}
	}

	protected void onStart()
	{
		(new ChannelEvent(session)).dispatch();
		try
		{
			(new Connector2(session)).dispatch();
		}
		catch (HandleException e)
		{
			cancel();
		}
	}

	protected void execute()
		throws Exception
	{
		do
		{
			if (!shouldContinue())
			{
				break;
			}
			HandlerEvent event = readNextMessage();
			event.dispatch();
		} while (true);
	}

	protected void onDone()
	{
		super.onDone();
		session.close();
	}

	protected void onError(Throwable t)
	{
		if (shouldContinue())
		{
			logger.log(Level.SEVERE, strings[1], t);
		}
	}

	private boolean shouldContinue()
	{
		return canceled.isFalse() && !session.isClosed();
	}

	protected HandlerEvent readNextMessage()
		throws HandleException
	{
		return (new ResponseEvent2(session)).dispatch().getResponse();
	}

	// Strings are stored XOR-masked with a five-value cycle; a single character gets an extra mask first.
	private static char[] prepare(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x25;
		}
		return chars;
	}

	private static String unmask(char[] chars)
	{
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 49;
					break;
				case 1:
					key = 113;
					break;
				case 2:
					key = 120;
					break;
				case 3:
					key = 85;
					break;
				default:
					key = 37;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private final SessionContext session;
	private final Logger logger;
	private static final String strings[] = {
		unmask(prepare("")), unmask(prepare(""))
	};
}
