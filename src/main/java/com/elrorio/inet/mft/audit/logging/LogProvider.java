package com.elrorio.inet.mft.audit.logging;

public interface LogProvider {

    LogFormat getParser();
    LogFile getLogFile();
    boolean isReady();

}
