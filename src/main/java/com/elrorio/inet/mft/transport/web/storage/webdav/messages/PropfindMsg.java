/*
 * Wraps a request and response as a WebDavMsg subclass, letting any constructor exception from the
 * superclass propagate. A class-level name, decoded and interned once at load, is returned for
 * every instance, and accept routes the message to the nested Handler's handle method.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class PropfindMsg extends WebDavMsg{
    private static final String messageName=decode(prepare(""));

    public PropfindMsg(RequestContext request,ResponseContext response)
            throws Exception{
        super(request,response);
    }

    public String getName(){
        return messageName;
    }

    protected void accept(EventHandler handler){
        ((Handler)handler).handle(this);
    }

    /**
     * A one-character input is XORed twice overall: here with 0x31, then in decode with the
     * index-0 key 4.
     */
    private static char[] prepare(String s){
        char[] chars=s.toCharArray();
        if(chars.length==1){
            chars[0]^=0x31;
        }
        return chars;
    }

    // Reverses the XOR masking of the stored name.
    private static String decode(char[] chars){
        for(int i=0;i<chars.length;i++){
            int key;
            switch(i%5){
                case 0:
                    key=4;
                    break;
                case 1:
                    key=97;
                    break;
                case 2:
                    key=47;
                    break;
                case 3:
                    key=70;
                    break;
                default:
                    key=49;
                    break;
            }
            chars[i]=(char)(chars[i]^key);
        }
        // intern returns the pooled copy, so an equal interned string elsewhere is the same
        // object.
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler{
        public void handle(PropfindMsg msg);
    }

}
