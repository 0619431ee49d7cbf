/*
 * Callback receiving a service name, a reply code, message text and an AbstractCommandHandler
 * event.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ssl.AbstractCommandHandler;

public interface TransportCallback {

    void notifyName(String serviceName);

    void notifyCode(int replyCode);

    void notifyMessage(String message);

    void notifyEvent(AbstractCommandHandler event);

}
