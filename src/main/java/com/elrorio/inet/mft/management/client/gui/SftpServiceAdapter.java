/*
 * Presents an SftpServiceDescriptor as a ServiceInfo. Host, port, authentication type and key
 * alias are read from the descriptor on each call, while the name and the version prefix come from
 * a static string table.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

class SftpServiceAdapter implements ServiceInfo {
    private final SftpServiceDescriptor descriptor;
    private final static String[] strings = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    public SftpServiceAdapter(SftpServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName() {
        return strings[1];
    }

    public String getHost() {
        return descriptor.getHost();
    }

    public String getLabel() {
        // The label is the port in decimal, so port 22 gives "22".
        return Integer.toString(descriptor.getPort());
    }

    public String getVersion() {
        // The version text is the table's first string followed directly by the authentication
        // type, with no separator added.
        return new StringBuffer().append(strings[0]).append(descriptor.getAuthenticationType()).toString();
    }

    public ServiceDescriptor getServiceDescriptor() {
        return descriptor;
    }

    public boolean isSupported(String alias) {
        // alias is the receiver of equals, so a null alias throws NullPointerException, while a
        // null key alias on the descriptor only yields false.
        return alias.equals(descriptor.getKeyAlias());
    }

    public boolean isSupportedOn(String host, int port) {
        // The comparison is left to InetTools.sameBinding, with the descriptor's host and port as
        // the second pair.
        return InetTools.sameBinding(host, port, descriptor.getHost(), descriptor.getPort());
    }

    // Decodes an obfuscated string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 0x37;
        return chars;
    }

    private static String xorDecode(char chars[]) {
        for(int i = 0; i < chars.length; i++)
            chars[i] = (char)(chars[i] ^ "w\013Dz7"
                       .charAt(i % 5));

        return (new String(chars)).intern();
    }
}
