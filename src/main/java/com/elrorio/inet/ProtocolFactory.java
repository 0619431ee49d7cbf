/*
 * Reports version 1 and returns a new instance from each getter on every call.
 */
package com.elrorio.inet;

public class ProtocolFactory implements ProtocolContext
{
	public int getVersion()
	{
		return factoryVersion;
	}
	
	public RenameCommand2 getRequestFactory()
	{
		return new RenameCommand2();
	}
	
	public ExchangeClient getHeaderCodec()
	{
		return new ExchangeClient();
	}
	
	public StatusCodeValidator getSessionState()
	{
		return new StatusCodeValidator();
	}
	
	private static final int factoryVersion = 1;
}
