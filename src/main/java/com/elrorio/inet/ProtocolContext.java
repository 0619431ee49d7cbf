package com.elrorio.inet;

/**
 * Context including resources, that allow interaction with other entities of
 * the system.
 */
public interface ProtocolContext {

    /**
     * Version number
     * @return version number
     */
    int getVersion();

    /**
     * The source of requests.
     * @return request factory.
     */
    RenameCommand2 getRequestFactory();

    /**
     * Codec for encoding and decoding of packet header
     * @return the codec.
     */
    ExchangeClient getHeaderCodec();

    /**
     * Session state
     * @return the session state.
     */
    StatusCodeValidator getSessionState();

}
