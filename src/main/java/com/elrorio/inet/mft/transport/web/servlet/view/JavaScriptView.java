/*
 * Produces its response body in memory through prepareWriter, then writes it out in one step. The
 * response gets status 200, this view's content type and a content length taken from the buffer.
 * Subclasses supply the script by overriding prepareWriter; the default writes nothing, so the
 * body is empty and its length is zero.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.util.event.Event;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A view that writes its model as JavaScript, produced by {@link #prepareWriter}, into the response.
 */
public class JavaScriptView extends AbstractView {

    private static final String contentTypeValue = decodeString(decodeChars(""));

    public JavaScriptView() {
        // Runs after AbstractView's constructor has set the default content type, replacing it.
        setContentType(contentTypeValue);
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        int level = pendingCount;
        // Buffering first lets the length be set before any body is written to the response.
        CharArrayWriter out = new CharArrayWriter();
        prepareWriter(getModel(), request, new JavaScriptWriter(out));
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(getContentType());
        response.setContentLength(out.size());
        try {
            // An IOException from getting or writing the writer is rethrown unchecked, because
            // render declares no checked exceptions.
            PrintWriter writer = response.getWriter();
            out.writeTo(writer);
            writer.flush();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        if (level != 0) Event.handledCount++;
    }

    /**
     * Receives the same model map the view holds, so subclasses can read every entry added through
     * addObject or addModel.
     */
    protected void prepareWriter(Map model, HttpServletRequest request, JavaScriptWriter out) {
    }

    /**
     * The same XOR scheme as the other views, using this class's own five-value key.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, index = chars.length; i < index; i++) {
            chars[i] ^= (i % 5 == 0) ? 15 : (i % 5 == 1) ? 42 : (i % 5 == 2) ? 6 : (i % 5 == 3) ? 'A' : 'p';
        }
        return new String(chars).intern();
    }

    private static char[] decodeChars(String str) {
        char[] result = str.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'p'; // extra mask applied to the first char of short strings
        }
        return result;
    }
}
