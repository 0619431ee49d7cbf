package com.elrorio.inet;

import com.elrorio.inet.session.TransferException;
import com.elrorio.inet.session.ProtocolClient;

public interface Connection2 {
    boolean isConnected();

    void connect(ProtocolClient client) throws TransferException;
}
