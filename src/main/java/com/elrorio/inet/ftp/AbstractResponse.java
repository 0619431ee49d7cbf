package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

/**
 * <p> Base class for responses that can be sent over a session. </p>
 */
public abstract class AbstractResponse 
{
    private static final String NOT_READY_MESSAGE;

    /**
     * <p> Whether a response object is ready for sending. </p>
     *
     * @return true if ready, false otherwise
     */
    public abstract boolean isValid();

    /**
     * <p> Sends the response over the given session. </p>
     *
     * @param session interface for interacting with the session object
     * @throws FtpException if sending fails
     */
    public abstract void load(Session session) throws FtpException;

    static
    {
        NOT_READY_MESSAGE = decodeString(encodeChars(""));
    }

    /**
     * <p> Checks a reply and throws if it starts with an error prefix. </p>
     *
     * @param reply the reply to check
     * @throws FtpException if the reply was an error message
     */
	protected void handleResponse(String reply)
		throws FtpException
	{
		if (!(reply.startsWith("") || reply.startsWith("")))
		{
			return; // no error
		}
		throw new FtpException(reply);
	}

    /**
     * <p> Ensures the response object is in the ready state. </p>
     * 
     */
    protected void reset()
    {
        Assert.isValidState(isValid(), NOT_READY_MESSAGE);
    }
    
	private static char[] encodeChars(String obj)
	{
		char result[] = obj.toCharArray();
		if (result.length == 1)
		{
			result[0] ^= 'k';
		}
		return result;
	}
	private static String decodeString(char[] obj)
	{
		for (int i = 0, n = obj.length; i < n; i++)
		{
			int xorValue = 0;
			switch (i % 5)
			{
				case 0:
					xorValue = '\021';
					break;
				case 1:
					xorValue = 'K';
					break;
				case 2:
					xorValue = '^';
					break;
				case 3:
					xorValue = '\020';
					break;
				default:
					xorValue = 'k';
					break;
			}
			obj[i] = (char) (obj[i] ^ xorValue);
		}
		return new String(obj).intern();
	}
}
