/*
 * Adapts an FtpServiceDescriptor to the ServiceInfo view, taking every reported value from the
 * wrapped descriptor. The name is a fixed prefix from the strings table followed by the descriptor
 * type, the label is the port in decimal, and the version is always empty. Key-alias support
 * excludes descriptors whose type equals a second fixed entry, and binding checks are left to
 * InetTools.sameBinding with the descriptor's host and port.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

class FtpServiceInfo
implements ServiceInfo {
    private final FtpServiceDescriptor descriptor;
    /**
     * Both entries are computed once at class load through prepareChars and then decodeString;
     * index 0 prefixes getName and index 1 is the type that isSupported rejects.
     */
    private static final String[] strings = new String[]{FtpServiceInfo.decodeString(FtpServiceInfo.prepareChars("")), FtpServiceInfo.decodeString(FtpServiceInfo.prepareChars(""))};

    public FtpServiceInfo(FtpServiceDescriptor descriptor) {
        // Rejecting null here lets every getter dereference the descriptor without checks.
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    public String getName() {
        return strings[0] + this.descriptor.getType();
    }

    @Override
    public String getHost() {
        return this.descriptor.getHost();
    }

    @Override
    public String getLabel() {
        // The port number is shown as the label, e.g. port 21 gives "21".
        return Integer.toString(this.descriptor.getPort());
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public ServiceDescriptor getServiceDescriptor() {
        return this.descriptor;
    }

    @Override
    public boolean isSupported(String keyAlias) {
        // The type test runs first and short-circuits, so an excluded type returns false without
        // touching keyAlias; otherwise a null keyAlias throws NullPointerException from equals.
        return !this.descriptor.getType().equals(strings[1]) && keyAlias.equals(this.descriptor.getKeyAlias());
    }

    @Override
    public boolean isSupportedOn(String host, int port) {
        return InetTools.sameBinding(host, port, this.descriptor.getHost(), this.descriptor.getPort());
    }

    private static char[] prepareChars(String in) {
        char[] chars = in.toCharArray();
        // Only a one-character input is altered; any other length comes back unchanged.
        if (chars.length == 1) {
            char c = chars[0];
            c = (char)(c ^ 'B');
            chars[0] = c;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a rotating XOR key.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = 100;
                    break;
                }
                case 1: {
                    key = 24;
                    break;
                }
                case 2: {
                    key = 63;
                    break;
                }
                case 3: {
                    key = 29;
                    break;
                }
                default: {
                    key = 66;
                }
            }
            chars[i] = (char)(c ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
