package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.servlet.AbstractServlet;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.event.EventContext;

import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstract controller.
 */
public abstract class AbstractController extends AbstractServlet implements Controller {

    private static final String METHOD_GET = decode(toChars(""));
    private static final String METHOD_POST = decode(toChars(""));
    private static final String HEADER_PRAGMA = decode(toChars(""));
    private static final String HEADER_EXPIRES = decode(toChars(""));
    private static final String HEADER_CACHE_CONTROL = decode(toChars(""));

    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};


    public static boolean bypassCaching;

    private EventContext applicationContext;

    private boolean useExpiresHeader;
    private boolean useCacheControlHeader;
    private int cacheSeconds;

    protected AbstractController() {
        this(Logger.getLogger(AbstractController.class.getName()));
    }


    public void init(ServletConfig inConfig) throws ServletException {
        super.init(inConfig);
        applicationContext = WebTools.getWebAppContext(inConfig.getServletContext()).getApplicationContext();
        if (applicationContext == null) {
            throw new ServletException(STRINGS[0]);
        }
    }

    public void destroy() {
        applicationContext = null;
        super.destroy();
    }

    protected AbstractController(Logger logger) {
        super(logger);
        setUseExpiresHeader(true);
        setUseCacheControlHeader(true);
        setCacheSeconds(-1);
    }


    /**
     * Set whether to use the expires header. Default is "true".
     */
    public void setUseExpiresHeader(boolean useExpiresHeader) {
        this.useExpiresHeader = useExpiresHeader;
    }

    /**
     * Set whether to use the cache-control header. Default is "true".
     */
    public void setUseCacheControlHeader(boolean useCacheControlHeader) {
        this.useCacheControlHeader = useCacheControlHeader;
    }

    /**
     * Set the number of seconds responses may be cached: a positive value
     * allows caching, 0 prevents it, a negative value leaves the cache
     * headers untouched. Default is -1.
     */
    public void setCacheSeconds(int cacheSeconds) {
        this.cacheSeconds = cacheSeconds;
    }

    /**
     * Return whether the 'useExpiresHeader' flag is "true", in which case
     * AbstractController will generate an appropriate "expires" header.
     *
     * @return whether to use the expires header
     */
    public boolean isUseExpiresHeader() {
        return useExpiresHeader;
    }

    /**
     * Return whether the 'useCacheControlHeader' flag is "true", in which case
     * AbstractController will generate appropriate "cache-control" headers.
     *
     * @return whether to use the cache-control header
     */
    public boolean isUseCacheControlHeader() {
        return useCacheControlHeader;
    }

    /**
     * Return the application context obtained on initialization.
     *
     * @return the application context
     */
    protected EventContext getApplicationContext() {
        return applicationContext;
    }


    protected void doService(HttpServletRequest inRequest, HttpServletResponse inResponse) throws Exception {
        applyCacheSeconds(inResponse, cacheSeconds);
        View view = handleRequest(inRequest, inResponse);
        view.render(inRequest, inResponse);
    }

    /**
     * Apply cache settings to the response, delegating to
     * {@link #preventCaching} and {@link #cacheForSeconds}.
     *
     * @param inResponse current HTTP response
     * @param inCacheSeconds number of seconds the response may be cached
     */
    protected final void applyCacheSeconds(HttpServletResponse inResponse, int inCacheSeconds) {
        if (inCacheSeconds > 0) {
            cacheForSeconds(inResponse, inCacheSeconds);
        }
        else if (inCacheSeconds == 0) {
            preventCaching(inResponse);
        }
    }

    protected boolean isGetMethod(HttpServletRequest inRequest) {
        return METHOD_GET.equals(inRequest.getMethod());
    }

    protected boolean isPostMethod(HttpServletRequest inRequest) {
        return METHOD_POST.equals(inRequest.getMethod());
    }

    /**
     * Set HTTP headers to allow caching for the given number of seconds.
     *
     * @param inResponse current HTTP inResponse
     * @param inSeconds  number of seconds into the future that the
     *                   response should be cacheable for
     */
    private void cacheForSeconds(HttpServletResponse inResponse, int inSeconds) {
        if (isUseExpiresHeader()) {
            inResponse.setDateHeader(HEADER_EXPIRES,
                    System.currentTimeMillis() + inSeconds * 1000L);
        }
        if (isUseCacheControlHeader()) {
            inResponse.setHeader(HEADER_CACHE_CONTROL,
                    STRINGS[4] + inSeconds);
        }
    }

    /**
     * Set HTTP headers to prevent caching.
     *
     * @param inResponse current HTTP inResponse
     */
    private void preventCaching(HttpServletResponse inResponse) {
        inResponse.setHeader(HEADER_PRAGMA, STRINGS[2]);
        if (isUseExpiresHeader()) {
            inResponse.setDateHeader(HEADER_EXPIRES, 1L);
        }
        if (isUseCacheControlHeader()) {
            inResponse.setHeader(HEADER_CACHE_CONTROL, STRINGS[1]);
            inResponse.addHeader(HEADER_CACHE_CONTROL, STRINGS[3]);
        }
    }

    // first step of decoding an obfuscated string constant
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x33;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
