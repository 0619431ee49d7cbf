/*
 * Carries an account-edit request whose summary string combines login, username and email from
 * inherited getters. Each value is preceded by its own label, and the four labels are built once
 * at class load. accept hands the message to an EditAccountMsg$Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class EditAccountMsg extends AccountMsg
{
    /**
     * Index 3 is the name; indexes 2, 1 and 0 are the labels before login, username and email, in
     * that order.
     */
    private static final String[] labels;

    public EditAccountMsg(RequestContext requestcontext, ResponseContext responsecontext)
        throws Exception
    {
        super(requestcontext, responsecontext);
    }

    public String getName()
    {
        return labels[3];
    }

    public String getParametersString()
    {
        // String concatenation writes a null getter result as the text "null" instead of failing.
        return labels[2] + getLogin() + labels[1] + getUsername() + labels[0] + getEmail();
    }

    protected void accept(EventHandler eventhandler)
    {
        ((EditAccountMsg$Handler)eventhandler).handle(this);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] decodeToChars(String s) {
        char ac[] = s.toCharArray();
        // Only a one-character input gets this XOR with 0x5c first.
        if (ac.length == 1)
        {
            ac[0] ^= 0x5c;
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
            // Positions 0 to 4 use keys 23, 8, 78, '4' (52) and '\\' (92); default is reached only
            // when i % 5 is 4.
            switch(i % 5) {
            case 1: // '\001'
                c = 8;
                break;
            case 2: // '\002'
                c = 78;
                break;
            case 3: // '\003'
                c = '4';
                break;
            default:
                c = '\\';
                break;
            case 0: // '\0'
                c = 23;
                break;
            }
            ac[i] = (char)(l ^ c);
        }

        return (new String(ac)).intern();
    }

    static
    {
        // Element order sets the label indices used above.
        String aStrings[] = {
            decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars("")), decodeToString(decodeToChars(""))
        };
        labels = aStrings;
    }
}
