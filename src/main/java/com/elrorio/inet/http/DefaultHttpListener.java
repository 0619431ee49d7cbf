package com.elrorio.inet.http;

/**
 * Default Http Listener, ignores all events
 *
 */
public class DefaultHttpListener implements HttpListener {

    public void onRequest(FileEvent fe) {}

    public void onResponse(ErrorEvent2 ee) {}

    public void onError(TransferEvent te) {}
}
