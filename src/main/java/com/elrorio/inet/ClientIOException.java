/*
 * An IOException subtype offering a no-message constructor and a message constructor.
 */
package com.elrorio.inet;

import java.io.IOException;

public class ClientIOException extends IOException
{
	public ClientIOException()
	{
	}

	public ClientIOException(String s)
	{
		super(s);
	}
}
