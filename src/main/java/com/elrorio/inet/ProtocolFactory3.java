package com.elrorio.inet;

/**
 * Protocol context for protocol version 3.
 */
public final class ProtocolFactory3 implements ProtocolContext
{
    /**
     * The version of this protocol.
     */
    private static final int FACTORY_ID = 3;

    /**
     * Gets the version number of this protocol.
     *
     * @return The version number.
     */
    public int getVersion()
    {
        return FACTORY_ID;
    }

    /**
     * Returns a new request factory.
     *
     * @return The request factory.
     */
    public RenameCommand2 getRequestFactory()
    {
        return new ExceptionMapper();
    }

    /**
     * Returns a new header codec.
     *
     * @return The header codec.
     */
    public ExchangeClient getHeaderCodec()
    {
        return new ErrorReplyFactory();
    }

    /**
     * Returns a new session state.
     *
     * @return The session state.
     */
    public StatusCodeValidator getSessionState()
    {
        return new ResponseErrorMapper();
    }
}
