/*
 * Carries a disconnect reason to listeners: dispatch hands the event to FtpListener.disconnected,
 * and toString prefixes the reason with a tag built once at class load.
 */
package com.elrorio.inet.ftp;

/**
 * An event generated upon disconnect.
 */
public class DisconnectedEvent extends FtpEvent {
	/**
	 * Built by passing toChars output through decode.
	 */
	private static final String TAG = decode(toChars(""));

	/**
	 * @param source the object that generated this event.
	 * @param reason string describing the reason of disconnect.
	 */
    public DisconnectedEvent(Object source, String reason) {
    	super(source);
    	this.reason = reason;
	}

    /**
     * Retrieves the reason this event was generated.
     */
	public String getReason() {
    	return reason;
	}

	/**
	 * A null listener is skipped instead of raising NullPointerException.
	 */
	public void dispatch(FtpListener listener) {
	    if (listener != null) {
           listener.disconnected(this);
	    }
	}

	public String toString() {
    	// A null reason is appended as the text "null".
    	return new StringBuffer().append(TAG).append(reason).toString();
	}

	private String reason;

    private static String decode(char[] chars) {
        int length = chars.length;
        
        // Each char is XORed in place with one of five keys picked by its index modulo 5, so
        // indices 0, 5 and 10 share a key.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            char key = (char) 0;
            
            switch (i % 5) {
            case 0: {
                key = (char) 52;
                break;
            }
            case 1: {
                key = (char) 52;
                break;
            }
            case 2: {
                key = (char) 52;
                break;
            }
            case 3: {
                key = (char) 109;
                break;
            }
            case 4: {
                key = (char) 47;
                break;
            }
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        
        // Only a one-char input gets this extra XOR; empty or longer strings are unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '/');
        }
        return chars;
    }

}
