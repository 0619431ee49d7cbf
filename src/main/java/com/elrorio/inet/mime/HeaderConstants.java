package com.elrorio.inet.mime;

/**
 * This interface provides common line and token separators
 * for the MIME messaging header classes.
 */
public interface HeaderConstants {
    /** Carriage return + line feed. */
    public final static String CRLF = "\r\n";
    /** Carriage return. */
    public final static byte CR = 13;
    /** Line feed. */
    public final static byte LF = 10;
    /** Tab. */
    public final static byte TAB = 9;
    /** Space. */
    public final static byte SPACE = 32;
    /** Colon. */
    public final static byte COLON = 58;
    /** Semicolon. */
    public final static byte SEMICOLON = 59;
    /** Equals. */
    public final static byte EQUALS = 61;
    /** Question mark. */
    public final static byte QUESTION_MARK = 63;
}
