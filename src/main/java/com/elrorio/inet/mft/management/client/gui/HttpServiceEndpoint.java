/*
 * Describes the HTTP service in the service list. getHost and getLabel rebuild their text on every
 * call from the web configuration, which is loaded fresh from the context. They combine it with
 * which of HTTP and HTTPS the descriptor allows. getHost, getLabel and isSupportedOn each catch
 * any Throwable and fall back to a single space or false, so configuration failures never reach
 * the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

class HttpServiceEndpoint implements ServiceInfo {

    private final EventContext context;
    private final HttpServiceDescriptor serviceDescriptor;

    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    public HttpServiceEndpoint(EventContext context, HttpServiceDescriptor serviceDescriptor) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(serviceDescriptor);
        this.serviceDescriptor = serviceDescriptor;
    }

    /**
     * Returns a fixed string from the table and does not depend on the descriptor.
     */
    public String getName() {
        return strings[4];
    }

    /**
     * For each allowed protocol, this appends a prefix (strings[3] for HTTP, strings[1] for
     * HTTPS), then the address if that protocol is enabled, else strings[2]. For example, with
     * both allowed, HTTP enabled and HTTPS disabled, the result is
     * strings[3]+httpAddress+strings[0]+strings[1]+strings[2]. With neither allowed, the result is
     * an empty string.
     */
    public String getHost() {
        String result;
        try {
            WebConfiguration webConfig = WebConfigurationProvider.loadFromOption(context).getWebConfiguration();
            StringBuffer sb = new StringBuffer();
            if (serviceDescriptor.getHttpAllowed()) {
                sb.append(strings[3]).append(webConfig.getHttpEnabled() ? webConfig.getHttpAddress() : strings[2]);
            }
            if (serviceDescriptor.getHttpsAllowed()) {
                // The separator strings[0] is added only when the HTTP part was already written.
                sb.append(sb.length() > 0 ? strings[0] : "");
                sb.append(strings[1]).append(webConfig.getHttpsEnabled() ? webConfig.getHttpsAddress() : strings[2]);
            }
            result = sb.toString();
        } catch (Throwable e) {
            // On failure this returns a single space rather than an empty string.
            result = " ";
        }
        return result;
    }

    /**
     * Uses the same layout as getHost, but shows ports converted with Integer.toString instead of
     * addresses.
     */
    public String getLabel() {
        String result;
        try {
            WebConfiguration webConfig = WebConfigurationProvider.loadFromOption(context).getWebConfiguration();
            StringBuffer sb = new StringBuffer();
            if (serviceDescriptor.getHttpAllowed()) {
                sb.append(strings[3]).append(webConfig.getHttpEnabled() ? Integer.toString(webConfig.getHttpPort()) : strings[2]);
            }
            if (serviceDescriptor.getHttpsAllowed()) {
                sb.append(sb.length() > 0 ? strings[0] : "");
                sb.append(strings[1]).append(webConfig.getHttpsEnabled() ? Integer.toString(webConfig.getHttpsPort()) : strings[2]);
            }
            result = sb.toString();
        } catch (Throwable e) {
            result = " ";
        }
        return result;
    }

    public String getVersion() {
        return "";
    }

    public ServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }

    public boolean isSupported(String add) {
        // Returns false for every argument.
        return false;
    }

    /**
     * True when host and port match the configured HTTP binding or the HTTPS binding, as judged by
     * InetTools.sameBinding. The descriptor's allowed flags and the enabled flags are not
     * consulted.
     */
    public boolean isSupportedOn(String host, int port) {
        boolean result;
        try {
            WebConfiguration webConfig = WebConfigurationProvider.loadFromOption(context).getWebConfiguration();
            result = InetTools.sameBinding(host, port, webConfig.getHttpAddress(), webConfig.getHttpPort()) || InetTools.sameBinding(host, port, webConfig.getHttpsAddress(), webConfig.getHttpsPort());
        } catch (Throwable e) {
            result = false;
        }
        return result;
    }

    private static char[] toXorChars(String string) {
        char[] stringChars = string.toCharArray();
        if (stringChars.length == 1) {
            stringChars[0] ^= 34;
        }
        return stringChars;
    }

    /**
     * XORs chars in place with a key chosen by position modulo 5. Cases 3 and default share the
     * key 34, so indices 3 and 4 are treated alike.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0; chars.length > index; index++) {
            switch (index % 5) {
                case 0:
                    chars[index] ^= 52;
                    break;
                case 1:
                    chars[index] ^= 80;
                    break;
                case 2:
                    chars[index] ^= 33;
                    break;
                case 3:
                    chars[index] ^= 34;
                    break;
                default:
                    chars[index] ^= 34;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
