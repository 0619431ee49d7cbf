package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.TaggedProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A {@link com.elrorio.inet.mft.transport.web.servlet.View} implementation that exposes the domain's
 * resources to JSTL as the localization context before rendering.
 */

public class JstlView extends InternalResourceView {

	private static final String[] urlParts = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public JstlView(String view) {
        super(view);
    }

    public String getUrl() {
        return new StringBuffer().append(urlParts[0]).append(super.getUrl()).append(urlParts[1]).toString();
    }

    /**
     * Sets the JSTL localization context from the domain resources, then renders.
     * {@inheritDoc}
     */
    public void render(HttpServletRequest request, HttpServletResponse response) {
        setDomainMessages(request);
        super.render(request, response);
    }


    private void setDomainMessages(HttpServletRequest request) {
        RequestContext context = createRequestContext(request);
        TaggedProperties resources = context.getDomainResources();
        if (resources == null) resources = new TaggedProperties();
        WebTools.setLocalizationContext(request, WebTools.getJstlAwareProperties(request, resources));
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, index = chars.length; i < index; i++) {
            chars[i] ^= (i % 5 == 0) ? 21 : (i % 5 == 1) ? '*' : (i % 5 == 2) ? 'W' : (i % 5 == 3) ? 5 : 84;
        }
        return new String(chars).intern();
    }

    private static char[] decodeChars(String str) {
        char[] result = str.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'T'; // extra mask applied to the first char of short strings
        }
        return result;
    }

	
}
