/*
 * Wraps a WebRequest for a login attempt. The constructor builds request and response contexts
 * from it, and the getters read named form parameters from the request context. Those parameter
 * names are decoded from literals when the class initialises.
 */
package com.elrorio.inet.mft.transport.web.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginRequest
{
    private static final String DOMAIN_PARAM = decode(toChars(""));
    private static final String LOGIN_PARAM = decode(toChars(""));
    private static final String PASSWORD_PARAM = decode(toChars(""));
    private static final String UI_PARAM = decode(toChars(""));
    private static final String APPLET_UI = decode(toChars(""));
    private static final String URL_PARAM = decode(toChars(""));

    /**
     * Both contexts are built once in the constructor and shared by every getter, so repeated
     * calls see the same request wrapper and the same response result.
     */
    private final RequestContext requestContext;
    private final ResponseContext responseContext;


    public LoginRequest(WebRequest context)
    {
        this.requestContext = new RequestContext(context.getRequest());
        this.responseContext = new ResponseContext(context.getResponse());
    }


    public RequestContext getRequestContext()
    {
        return requestContext;
    }

    public HttpServletRequest getRequest()
    {
        return requestContext.getRequest();
    }

    public ResponseContext getResponseContext()
    {
        return responseContext;
    }

    public HttpServletResponse getResponse()
    {
        return responseContext.getResponse();
    }

    public ResponseResult getResponseResult()
    {
        return responseContext.getResult();
    }

    public String getDomain()
    {
        return requestContext.getParameter(DOMAIN_PARAM);
    }

    public String getLogin()
    {
        return requestContext.getParameter(LOGIN_PARAM);
    }

    /**
     * Returns an empty string instead of null when the parameter is absent, so callers need no
     * null check. The other parameter getters return whatever getParameter gives.
     */
    public String getPassword()
    {
        String password = requestContext.getParameter(PASSWORD_PARAM);
        return password != null ? password : "";
    }

    public String getUiType()
    {
        return requestContext.getParameter(UI_PARAM);
    }

    public boolean isAppletUi()
    {
        // Calling equals on the constant means a missing UI parameter gives false instead of
        // throwing.
        return APPLET_UI.equals(getUiType());
    }

    public String getUrl()
    {
        return requestContext.getParameter(URL_PARAM);
    }

    /**
     * Only a single-char input is altered here, by one XOR. decode then XORs every char with a key
     * chosen by its index modulo 5 and interns the result.
     */
    private static char[] toChars(String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x3b;
        }
        return chars;
    }

    // restores an encoded string literal
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
