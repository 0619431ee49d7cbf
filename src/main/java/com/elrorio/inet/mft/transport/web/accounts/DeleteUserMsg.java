/*
 * Carries a request that names one or more logins, read as a multi-valued request parameter.
 * getParametersString builds a summary from a prefix label plus the logins joined by a separator
 * label, and accept hands the message to a DeleteUserMsg$Handler. All four labels are built once
 * at class load.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

/**
 * A message that contains parameters for user deletion.
 */
public class DeleteUserMsg extends AccountMsg
{

    /**
     * Index 0 is the message name, 1 the summary prefix, 2 the separator between logins, and 3 the
     * parameter name that holds the logins.
     */
    private static final String[] labels;

    public DeleteUserMsg(RequestContext requestContext, ResponseContext responseContext)
    {
        super(requestContext, responseContext);
    }

    public String getName()
    {
        return labels[0];
    }

    public String getParametersString()
    {
        // when set, only the first login is appended
        boolean controlFlag = AccountMsg.controlFlag;
        // When the logins are null, only the prefix is returned.
        StringBuffer stringbuffer = new StringBuffer(labels[1]);
        String as[] = getLogins();
        if(as != null)
        {
            int i = 0;
            for(int j = as.length; i < j; i++)
            {
                stringbuffer.append(as[i]);
                // The separator goes only between entries: logins {"a","b","c"} give prefix + a +
                // separator + b + separator + c, with no trailing separator.
                if(i < j - 1)
                    stringbuffer.append(labels[2]);
                if(controlFlag)
                    break;
            }

        }
        return stringbuffer.toString();
    }

    public String[] getLogins()
    {
        // Returns every value of the parameter, or whatever the request context gives when it is
        // absent; getParametersString handles null.
        return requestContext.getParameters(labels[3]);
    }

    protected void accept(EventHandler eventhandler)
    {
        ((DeleteUserMsg$Handler)eventhandler).handle(this);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] decodeToChars(String s) {
        char ac[] = s.toCharArray();
        // Only a one-character input gets this XOR with 25 before decodeToString runs.
        if (ac.length == 1)
        {
            int j = 0;
            int i;
            
                i = ac[j];
            
            ac[j] = (char)(i ^ 25);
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
            // Positions 0 to 4 use keys 25, 41, 54, 5 and 25; default is reached only when i % 5
            // is 4.
            switch(i % 5) {
                default:
                    c = 25;
                break;
                case 1:
                    c = 41;
                break;
                case 2:
                    c = 54;
                break;
                case 3:
                    c = 5;
                break;
                case 0:
                    c = 25;
                break;
            }
            ac[i] = (char)(l ^ c);
        }     
        return (new String(ac)).intern();
    }

    static
    {
        // The order here fixes the label indices used by getName, getParametersString and
        // getLogins.
        String aStrings[] = {
            decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars(""))
        };
        labels = aStrings;
    }
}
