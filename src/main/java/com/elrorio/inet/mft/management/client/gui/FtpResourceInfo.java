/*
 * Adapts an FtpResourceDescriptor to the ResourceDescriptorView interface, so that each of its
 * properties can be read as text. Every getter reads the wrapped descriptor on each call, so
 * changes to the descriptor show up the next time a value is read. The port is turned into decimal
 * text, and the passive flag becomes either a constant label or an empty string. The label
 * constant is rebuilt once at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

class FtpResourceInfo implements ResourceDescriptorView {
    private final FtpResourceDescriptor descriptor;
    /**
     * Label returned by getPassiveText for descriptors that have passive mode set.
     */
    private static final String passiveText = decodeString(toXorChars(""));

    public FtpResourceInfo(FtpResourceDescriptor descriptor) {
        // Checked before storing, since every getter dereferences the descriptor.
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName() {
        return this.descriptor.getName();
    }

    public String getHost() {
        return this.descriptor.getHost();
    }

    public String getPort() {
        // A port of 21, for example, becomes the text "21".
        return Integer.toString(this.descriptor.getPort());
    }

    public String getType() {
        return this.descriptor.getConnectionType();
    }

    public String getUsername() {
        return this.descriptor.getUsername();
    }

    public String getPassiveText() {
        return this.descriptor.getPassive() ? passiveText : "";
    }

    public ResourceDescriptor getDescriptor() {
        return this.descriptor;
    }

    /**
     * XORs each character in place with one of five key characters chosen by its index modulo 5,
     * then interns the result.
     */
    private static String decodeString(char[] input) {
        char[] chars = input;
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 'n';
                    break;
                case 1:
                    key = '\\';
                    break;
                case 2:
                    key = ' ';
                    break;
                case 3:
                    key = 'F';
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * A one-character literal is first XORed with the position-4 key.
     */
    private static char[] toXorChars(String in) {
        char[] inChars = in.toCharArray();
        if (inChars.length == 1) {
            inChars[0] = (char) (inChars[0] ^ 24);
        }
        return inChars;
    }
}
