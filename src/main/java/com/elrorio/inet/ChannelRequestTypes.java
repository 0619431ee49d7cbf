package com.elrorio.inet;

public interface ChannelRequestTypes {
    public static final String EMPTY_STRING = "";
    public static final String X11_REQUEST = "x11-req";
    public static final String ENV = "env";
    public static final String SHELL = "shell";
    public static final String EXEC = "exec";
    public static final String SUBSYSTEM = "subsystem";
    public static final String WINDOW_CHANGE = "window-change";
    public static final String EMPTY_VALUE = "";
    public static final String SIGNAL = "signal";
}
