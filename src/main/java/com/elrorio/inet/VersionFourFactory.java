package com.elrorio.inet;

/**
 * Factory for the components used with version four of the protocol.
 */
public final class VersionFourFactory implements ProtocolContext{

    private static final int versionNumber = 4;
    
    public int getVersion() {
        return versionNumber;
    }

    public RenameCommand2 getRequestFactory() {
        return new NamedMessageFilter(); 
    }

    public ExchangeClient getHeaderCodec() {
        return new FileAttributesHandler(); 
    }

    public StatusCodeValidator getSessionState() {
        return new ResponseBuilder();
    }

}
