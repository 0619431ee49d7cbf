package com.elrorio.inet.file;

/**
 * The type of an access control entry of a file, one of four fixed instances.
 */
public final class ChannelType {

    public static final ChannelType TYPE_A = new ChannelType();
    public static final ChannelType TYPE_B = new ChannelType();
    public static final ChannelType TYPE_C = new ChannelType();
    public static final ChannelType TYPE_D = new ChannelType();

    private ChannelType() {
    }
}
