/*
 * Callback receiving a service name, a reply code, a ConnectionHandshake event and message text.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ConnectionHandshake;

public interface ExtendedTransportCallback {

    void notifyName(String serviceName);

    void notifyCode(int replyCode);

    void notifyEvent(ConnectionHandshake event);

    void notifyMessage(String message);

}
