/*
 * Carries a logout request that has no parameters of its own. The name is built once at class
 * load, and accept hands the message to a LogoutMsg$Handler such as LogoutHandler, which does the
 * session teardown and redirect.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class LogoutMsg extends AccountMsg
{
    private static final String name;

    public LogoutMsg(RequestContext requestcontext, ResponseContext responsecontext)
    {
        super(requestcontext, responsecontext);
    }

    public String getName()
    {
        return name;
    }

    public String getParametersString()
    {
        // Reports no parameters, since a logout carries none.
        return "";
    }

    /**
     * Throws ClassCastException when given a handler that does not implement LogoutMsg$Handler.
     */
    protected void accept(EventHandler eventhandler)
    {
        ((LogoutMsg$Handler)eventhandler).handle(this);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] decodeToChars(String s) {
        char ac[] = s.toCharArray();
        // Only a one-character input gets this XOR with 62 first.
        if (ac.length == 1)
        {
            int j = 0;
            int i;
           
                i = ac[j];
            
            ac[j] = (char)(i ^ 62);
        }
        return ac;
    }

    // XORs each char with a 5-value key and returns the interned result.
    private static String decodeToString(char ac[]) {
        int i = 0;
        for (int j = ac.length; j > i; i++)
        {
            int l = ac[i];
            char c = 0;
            // Positions 0 to 4 use keys '=' (61), 'f' (102), 'J' (74), 4 and '>' (62); default is
            // reached only when i % 5 is 4.
            switch(i % 5) {
                case 1: // '\001'
                    c = 'f';
                break;
                case 2: // '\002'
                    c = 'J';
                break;
                case 3: // '\003'
                    c = '\004';
                break;
                default:
                    c = '>';
                break;
                case 0: // '\0'
                    c = '=';
                break;
            }
            ac[i] = (char)(l ^ c);
        }
        return (new String(ac)).intern();
    }

    static
    {
        // Evaluated once at class load; getName returns this same instance every time.
        String s = decodeToString(decodeToChars(""));
        name = s;
    }
}
