package com.elrorio.inet.mft.audit.logging;

public interface LogListener {
    
    void onParserChanged(LogFormat parser);
    void onFileChanged(LogFile file);
    void onStateChanged(boolean ready);
}
