package com.elrorio.inet.ftp;

/**
 * An event generated upon receiving a reply after any command is sent to the
 * server.
 */
public class ResponseEvent2 extends FtpEvent {
    private String response;

    public ResponseEvent2(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    public void dispatch(FtpListener listener) {
        if (listener != null)
            listener.responseReceived(this);
    }
}
