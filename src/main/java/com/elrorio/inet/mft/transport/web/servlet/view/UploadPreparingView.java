/*
 * Reports the state of an upload as one script function call, reading the UploadProgressToken tied
 * to the request context. An uploading token yields a progress call with percentage, byte detail
 * and timing; a copying or completed token yields a completion call; a missing token or any other
 * state yields an error call with a localized message. Function names and message keys come from
 * templateStrings.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;

import java.math.BigDecimal;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UploadPreparingView extends JavaScriptView {
    
    /**
     * Indexes: 0 completion function, 1 error function, 2 error message key, 3 progress function,
     * 4 detail key, 5 time key, 6 speed key.
     */
    private static final String[] templateStrings = new String[] {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))}; 
    
    @Override
     protected void prepareWriter( Map model,  HttpServletRequest request, JavaScriptWriter writer) {
        int flag = AbstractView.flowFlag;
        RequestContext context = createRequestContext(request);
        UploadProgressToken token = UploadProgressToken.getToken(context);
        if (token != null) {
            if (token.isUploading()) {
                onProgress( writer,  context,  token);
                if (flag == 0) {
                    return;
                }
            }
            if (token.isCopying() || token.isComplete()) {
                onComplete(writer);
                if (flag == 0) {
                    return;
                }
            }
            // Reached for a token that is neither uploading, copying nor complete.
            onError( context,  writer);
            if (flag == 0) {
                return;
            }
        }
        onError( context,  writer);
    }

    private void onProgress( JavaScriptWriter writer, final RequestContext context, UploadProgressToken token) {
        // The progress fraction is scaled to a whole percent by truncation, so 0.4567 becomes
        // 45.67 and then 45.
        int progress = (new BigDecimal(token.getUploadProgress() * 100.0)).intValue();
        String speed = context.getMessage(templateStrings[6], new Double(token.getSpeed() / 1024L));
        // The time message receives elapsed and remaining time as arguments 0 and 1.
        String time = context.getMessage(templateStrings[5], new Object[] {
            token.getElapsedTimeString(),
            token.getRemainingTimeString()
         });
        // The detail message receives bytes uploaded, bytes total, the raw fraction and the
        // formatted speed as arguments 0 to 3.
        String detail = context.getMessage(templateStrings[4], new Object[] {
            new Long(token.getBytesUploaded()),
            new Long(token.getBytesTotal()),
            new Double(token.getUploadProgress()),
            speed
         });
        // The progress function gets the integer percent, the detail text and the time text in
        // that order.
        writer.writeFunction(templateStrings[3], new Object[] {
            new Integer(progress),
            detail,
            time
         });
    }

    private void onComplete( JavaScriptWriter writer ) {
        writer.writeFunction(templateStrings[0]);
    }

    private void onError( RequestContext context, JavaScriptWriter writer ) {
        writer.writeFunction(templateStrings[1], context.getMessage(templateStrings[2]));
    }

    private static char[] decodeChars( String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ 84);
        return chars;
    }

    private static String decodeString( char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) chars[i] = (char)(chars[i] ^ (i%5 == 0?104:i%5 == 1?81:i%5 == 2?9:i%5 == 3?104:84));
        return new String(chars).intern();
    }
}
