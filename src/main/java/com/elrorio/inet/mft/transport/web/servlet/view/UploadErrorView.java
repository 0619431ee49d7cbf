/*
 * Renders an upload failure as a single script function call whose argument is a message resolved
 * through the request context; the function name and message key come from templateStrings, built
 * at class load by the private decoding helpers.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UploadErrorView extends JavaScriptView {
    
    /**
     * Index 0 is the function that is written, index 1 the message key that is looked up.
     */
    private static final String[] templateStrings = new String[] {decodeString(decodeChars("")), decodeString(decodeChars(""))}; 
    
    @Override
     protected void prepareWriter( Map model,  HttpServletRequest request, JavaScriptWriter writer) {
        RequestContext context = createRequestContext(request);
        writer.writeFunction(templateStrings[0], context.getMessage(templateStrings[1]));
    }

    private static char[] decodeChars( String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ 44);
        return chars;
    }

    /**
     * Same index-modulo-5 XOR scheme as the other views, with its own keys.
     */
    private static String decodeString( char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) chars[i] = (char)(chars[i] ^ (i%5 == 0?71:i%5 == 1?97:i%5 == 2?121:i%5 == 3?111:44));
        return new String(chars).intern();
    }
}
