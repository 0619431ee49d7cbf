/*
 * Static helpers for servlet request and context attributes: public names for the include and
 * forward attributes, JSTL localization setup, and typed lookups of the web application context
 * and a stored response result. getJstlAwareProperties can give a TaggedProperties defaults from a
 * resource bundle named by a context init parameter, and setLocalizationContext wraps such
 * properties into a LocalizationContext that it publishes, together with the request locale, under
 * four attribute names. setForwardRequestAttributes records the request's own path parts only
 * where no value is stored yet. Every attribute name is built once at class load by the private
 * character XOR routines.
 */
package com.elrorio.inet.mft.transport.web.util;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;

public class WebTools {
    public static final String REQUEST_SCOPE_SUFFIX = xorDecodeToString(toXorChars(""));

    public static final String INCLUDE_REQUEST_URI_ATTRIBUTE = xorDecodeToString(toXorChars(
            ""));

    public static final String INCLUDE_CONTEXT_PATH_ATTRIBUTE = xorDecodeToString(toXorChars(
            ""));

    public static final String INCLUDE_SERVLET_PATH_ATTRIBUTE = xorDecodeToString(toXorChars(
            ""));

    public static final String INCLUDE_PATH_INFO_ATTRIBUTE = xorDecodeToString(toXorChars(
            ""));

    public static final String INCLUDE_QUERY_STRING_ATTRIBUTE = xorDecodeToString(toXorChars(
            ""));

    public static final String FORWARD_REQUEST_URI_ATTRIBUTE = xorDecodeToString(toXorChars(
            ""));

    public static final String FORWARD_CONTEXT_PATH_ATTRIBUTE = xorDecodeToString(toXorChars(
            ""));

    public static final String FORWARD_SERVLET_PATH_ATTRIBUTE = xorDecodeToString(toXorChars(
            ""));

    public static final String FORWARD_PATH_INFO_ATTRIBUTE = xorDecodeToString(toXorChars(
            ""));

    public static final String FORWARD_QUERY_STRING_ATTRIBUTE = xorDecodeToString(toXorChars(
            ""));

    private static final String RESPONSE_RESULT_ATTRIBUTE = xorDecodeToString(toXorChars(
            ""));

    // Localization
    private static final String[] localizationAttributeNames = new String[4];
    public static int accessCount;

    static {
        // Index 1 serves twice: getJstlAwareProperties reads it as a context init-parameter name,
        // and setLocalizationContext stores the LocalizationContext under it.
        localizationAttributeNames[0] = xorDecodeToString(toXorChars(""));
        localizationAttributeNames[1] = xorDecodeToString(toXorChars(""));
        localizationAttributeNames[2] = xorDecodeToString(toXorChars(""));
        localizationAttributeNames[3] = xorDecodeToString(toXorChars(""));
    }

    public static TaggedProperties getJstlAwareProperties(HttpServletRequest request, TaggedProperties props) {

        // if the init parameter names a resource bundle, it supplies the defaults of the given properties
        String path = request.getSession().getServletContext().getInitParameter(localizationAttributeNames[1]);
        if (path != null) {
            // The bundle is loaded for the request's locale through the current thread's context
            // class loader; if no bundle is found, getBundle throws MissingResourceException and
            // props is left without defaults.
            ResourceBundle rb = ResourceBundle.getBundle(path, request.getLocale(), Thread.currentThread().getContextClassLoader());
            props.setDefaults(new TaggedProperties(rb));
        }
        // The same object passed in is returned, changed in place when a bundle was found.
        return props;
    }

    public static void setLocalizationContext(HttpServletRequest request, TaggedProperties props) {
        int count = accessCount;
        Locale locale = request.getLocale();
        // One context over the properties seen as a resource bundle is stored under names 1 and 2,
        // and the locale under names 3 and 0; any values already there are overwritten.
        LocalizationContext ctx = new LocalizationContext(props.asResourceBundle(), locale);
        request.setAttribute(localizationAttributeNames[1], ctx);
        request.setAttribute(localizationAttributeNames[3], locale);
        request.setAttribute(localizationAttributeNames[2], ctx);
        request.setAttribute(localizationAttributeNames[0], locale);
        if (count != 0) {
            int handled = Event.handledCount;
            handled++;
            Event.handledCount = handled;
        }
    }

    public static void setForwardRequestAttributes(HttpServletRequest request) {
        int count = accessCount;
        // Each value is set only when its attribute is still null, so after several forwards the
        // values recorded first are kept. Path info and query string may be null, and then nothing
        // usable is stored for them.
        setRequestAttributeIfEmpty(request, FORWARD_REQUEST_URI_ATTRIBUTE, request.getRequestURI());
        setRequestAttributeIfEmpty(request, WebTools.FORWARD_CONTEXT_PATH_ATTRIBUTE, request.getContextPath());
        setRequestAttributeIfEmpty(request, WebTools.FORWARD_SERVLET_PATH_ATTRIBUTE, request.getServletPath());
        setRequestAttributeIfEmpty(request, WebTools.FORWARD_PATH_INFO_ATTRIBUTE, request.getPathInfo());
        setRequestAttributeIfEmpty(request, WebTools.FORWARD_QUERY_STRING_ATTRIBUTE, request.getQueryString());
        if (Event.handledCount != 0) {
            count++;
            accessCount = count;
        }
    }

    /**
     * Only a null lookup counts as empty, so an attribute that holds an empty string is kept.
     */
    public static void setRequestAttributeIfEmpty(HttpServletRequest request, String attrName, Object value) {
        if (request.getAttribute(attrName) == null) {
            request.setAttribute(attrName, value);
        }
    }

    public static boolean isIncludeRequest(HttpServletRequest request) {
        // Any non-null value under the include request-URI name marks the request as an include.
        return request.getAttribute(INCLUDE_REQUEST_URI_ATTRIBUTE) != null;
    }

    public static WebApplicationContext getWebAppContext(ServletContext context) {
        // Returns null when nothing is stored under the key; a value of another type makes the
        // cast throw ClassCastException.
        return (WebApplicationContext) context.getAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY);
    }

    public static ResponseResult getResponseResult(HttpServletRequest request) {
        // Null when no result was stored on this request; a value of another type makes the cast
        // throw.
        return (ResponseResult) request.getAttribute(RESPONSE_RESULT_ATTRIBUTE);
    }

    /**
     * Only a one-character array has its character XORed; other lengths are returned as they are.
     */
    private static char[] toXorChars(String s) {
        char[] temp = s.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 18);
        }
        return temp;
    }

    /**
     * XORs each character in place with one of five keys chosen by position modulo 5, then interns
     * the result so equal names share one instance.
     */
    private static String xorDecodeToString(char[] temp) {
        int n = temp.length;
        for (int i = 0; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 18;
                    break;
            }
            temp[i] = (char) (temp[i] ^ key);
        }
        return new String(temp).intern();
    }
}
