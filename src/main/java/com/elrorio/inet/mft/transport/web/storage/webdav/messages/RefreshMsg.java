/*
 * Builds a named message directly on WebMsg from a request and response, with a constructor that
 * declares no checked exception and a parameters string that does not depend on the request. Its
 * interned name is fixed at class load via prepare and decode, and accept routes the message to
 * the nested Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class RefreshMsg extends WebMsg{
    private static final String messageName=decode(prepare(""));

    public RefreshMsg(RequestContext request,ResponseContext response){
        super(request,response);
    }

    public String getName(){
        return messageName;
    }

    /**
     * Every instance gives the same result, since no field is read.
     */
    public String getParametersString(){
        return "";
    }

    protected void accept(EventHandler handler){
        ((Handler)handler).handle(this);
    }

    private static char[] prepare(String s){
        char[] chars=s.toCharArray();
        if(chars.length==1){
            chars[0]^=0x22;
        }
        return chars;
    }

    // Reverses the XOR masking of the stored name.
    private static String decode(char[] chars){
        for(int i=0;i<chars.length;i++){
            int key;
            // Index 5 gives 5%5=0 and reuses key 124.
            switch(i%5){
                case 0:
                    key=124;
                    break;
                case 1:
                    key=59;
                    break;
                case 2:
                    key=77;
                    break;
                case 3:
                    key=58;
                    break;
                default:
                    key=34;
                    break;
            }
            chars[i]=(char)(chars[i]^key);
        }
        return new String(chars).intern();
    }

    /**
     * A handler passed to accept must implement this interface, or the cast fails.
     */
    public interface Handler extends EventHandler{
        public void handle(RefreshMsg msg);
    }
}
