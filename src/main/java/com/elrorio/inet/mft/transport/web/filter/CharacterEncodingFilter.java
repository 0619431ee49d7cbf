/*
 * Applies a configured character encoding to requests and responses before the rest of the chain
 * handles them. Both init-params are read once in init. The filter acts only when an encoding is
 * set and forcing is enabled; otherwise isSkipFiltering lets the base class pass the request on
 * unchanged. Inside doFilterInternal a client-declared request encoding is kept, while the
 * response gets the configured one.
 */
package com.elrorio.inet.mft.transport.web.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CharacterEncodingFilter extends OncePerRequestFilter {
    // filter init-params
    private static final String ENCODING_PARAM = decode(toChars(""));
    private static final String FORCE_ENCODING_PARAM = decode(toChars(""));

    // filter flags
    private String encoding;
    private boolean forceEncoding;

    public void init(FilterConfig fc) throws ServletException {
        encoding = fc.getInitParameter(ENCODING_PARAM);
        // Boolean.valueOf gives false for a missing or non-"true" value, so forcing is off unless
        // configured.
        forceEncoding = Boolean.valueOf(fc.getInitParameter(FORCE_ENCODING_PARAM));
    }

    public void destroy() {
        encoding = null;
        forceEncoding = false;
    }

    protected boolean isSkipFiltering(HttpServletRequest request) {
        // Example: encoding "UTF-8" with the force parameter absent gives forceEncoding false, so
        // the request is skipped and no encoding is set.
        return encoding == null || !forceEncoding;
    }

    protected void doFilterInternal(
            HttpServletRequest request, HttpServletResponse response, FilterChain chain
    ) throws IOException, ServletException {
        // set the request encoding only if the client sent none
        if (request.getCharacterEncoding() == null) {
            // This must run before anything reads parameters or the body, because the servlet API
            // ignores the request encoding once reading has started; hence it precedes
            // chain.doFilter.
            request.setCharacterEncoding(encoding);
        }

        // the response always uses the configured encoding
        response.setCharacterEncoding(encoding);

        chain.doFilter(request, response);
    }

    // string constants are stored XOR-encoded with a rolling key
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
