/*
 * Carries a change-password form submission: getPassword and getPasswordConfirm read the new
 * password and its confirmation from the request context by parameter name, and accept passes the
 * message to a ChangePasswordMsg.Handler. The parameter names and the message name are built once,
 * in the static initializer, by passing each literal through decodeToChars and then
 * decodeToString.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ChangePasswordMsg extends AccountMsg {

    private static final String NAME;
    private static final String PARAM_NEW_PASSWORD;
    private static final String PARAM_CONFIRM_PASSWORD;

  static {
    // Runs once at class load, before any instance method can read these constants.
    PARAM_CONFIRM_PASSWORD
        = ChangePasswordMsg
        .decodeToString(ChangePasswordMsg
        .decodeToChars(""));
    NAME = ChangePasswordMsg
        .decodeToString(ChangePasswordMsg
        .decodeToChars(""));
    PARAM_NEW_PASSWORD
        = ChangePasswordMsg
        .decodeToString(ChangePasswordMsg
        .decodeToChars(""));
  }

    public ChangePasswordMsg(RequestContext c, ResponseContext r) {
        super(c, r);
    }

    public String getName() {
        return NAME;
        
    }

    public String getParametersString() {
        return "";
    }

    public String getPassword() {
        return requestContext.getParameter(PARAM_NEW_PASSWORD);
    }

    public String getPasswordConfirm() {
        return requestContext.getParameter(PARAM_CONFIRM_PASSWORD);
    }

    /**
     * The cast succeeds only for handlers that implement ChangePasswordMsg.Handler; any other
     * handler type raises ClassCastException.
     */
    protected void accept(EventHandler h) {
        ((Handler)h).handle(this);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] decodeToChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character array is changed here, by XOR with 0x1b; empty or longer arrays
        // pass through untouched, and the change is made in place in the fresh array from
        // toCharArray.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x1b);
        }
        
        return chars;
    }

    // Second step: XORs every char with a rotating key.
    private static String decodeToString(char[] chars) {
        
        for (int i = 0; i < chars.length; i++) {
            // The key cycles by position with period five, so index 7 gives 7 % 5 = 2 and key 103.
            int index = i % 5;
            int key;
            switch(index) {
            case 0:
                key = 90;
                break;
            case 1:
                key = 41;
                break;
            case 2:
                key = 103;
                break;
            case 3:
                key = 104;
                break;
            default:
                key = 27;
            }
            
        char temp=chars[i];
        chars[i]= (char) (temp ^ key);
          
        }
        // Interning returns the pooled instance, so equal names share one String object.
        return new String(chars).intern();
        
    }

    public interface Handler extends EventHandler {
      public void handle(ChangePasswordMsg msg);
    }
}
