/*
 * A callback contract with three event methods; DefaultHttpListener implements each as a no-op.
 */
package com.elrorio.inet.http;

import java.util.EventListener;

/**
 * Http Listener interface
 *
 */
public interface HttpListener extends EventListener {

    void onRequest(FileEvent fe);

    void onResponse(ErrorEvent2 ee);

    void onError(TransferEvent te);
}
