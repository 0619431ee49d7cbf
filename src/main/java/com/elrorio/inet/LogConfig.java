/*
 * Holds mutable settings for logging and related session behaviour: level and output stream,
 * verbose and trace flags, four strings copied into an Identity, a shared counter map, an
 * AlgorithmRegistry and a HostKeyVerifier. createLogger and newFormatSettings read the fields at
 * the moment they are called. Defaults are logging off, System.out, an empty prefix and tag, and
 * an AcceptAllAddresses verifier.
 */
package com.elrorio.inet;

import com.elrorio.inet.hostkey.HostKeyVerifier;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LogConfig
{
    public LogConfig() { }

	public Logger.Level getLevel()
    {
        return level;
    }

	public void setLevel(Logger.Level level)
    {
        // The setters for level, output stream, formatter and verifier reject null; the string
        // setters accept any value.
        Assert.notNull(level);
        this.level = level;
    }

	public PrintStream getOut()
    {
        return out;
    }

	public void setOut(PrintStream out)
    {
        Assert.notNull(out);
        this.out = out;
    }

	public ProtocolLogger createLogger()
    {
		// Builds a new logger from the current level and stream on every call.
		ProtocolLogger logger = new ProtocolLogger(level, out);
        return logger;
    }

	public boolean isVerbose()
    {
        return verbose;
    }

	public void setVerbose(boolean isVerbose)
    {
        this.verbose = isVerbose;
    }

	public boolean isTrace()
    {
        return trace;
    }

	public void setTrace(boolean isTrace)
    {
        this.trace = isTrace;
    }

	public String getPrefix()
    {
        return prefix;
    }

	public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

	public String getHeader()
    {
        return header;
    }

	public void setHeader(String header)
    {
        this.header = header;
    }

	public String getFooter()
    {
        return footer;
    }

	public void setFooter(String footer)
    {
        this.footer = footer;
    }

	public String getTag()
    {
        return tag;
    }

	public void setTag(String tag)
    {
        this.tag = tag;
    }

	public Identity newFormatSettings()
    {
        // Builds a new Identity from the four current strings on every call.
        return new Identity(prefix, header, footer, tag);
    }

	public Map getCounters()
    {
        // Returns a new HashMap holding the current entries, so changes to the result do not reach
        // the stored map.
        return new HashMap(counters);
    }

	public AlgorithmRegistry getFormatter()
    {
        return formatter;
    }

	public void setFormatter(AlgorithmRegistry formatter)
    {
        Assert.notNull(formatter);
        this.formatter = formatter;
    }

	public HostKeyVerifier getHostKeyVerifier()
    {
        return handler;
    }

	public void setHostKeyVerifier(HostKeyVerifier handler)
    {
        Assert.notNull(handler);

        this.handler = handler;
    }

    private Logger.Level level = Logger.Level.OFF;
    private PrintStream out = System.out;
    private boolean verbose = false;
    private boolean trace = false;
    private String prefix = "";
    /**
     * The header and footer defaults come from the static strings array, which class
     * initialisation fills before any instance fields are set.
     */
    private String header = strings[0];
    private String footer = strings[1];
    private String tag = "";
    /**
     * Wrapped in a synchronized map so it can be shared across threads.
     */
    private final Map counters = Collections.synchronizedMap(new HashMap());
    private AlgorithmRegistry formatter = new AlgorithmRegistry();
    private HostKeyVerifier handler = new AcceptAllAddresses();
	/**
	 * Returns the text as chars, XOR-ing the single character with 18 only when the text is one
	 * character long.
	 */
	private static char[] decodeChars(String text)

	{

        char ascii[] = text.toCharArray();

        if (ascii.length == 1)

            ascii[0] ^= 18;

        return ascii;
    }



    /**
     * XORs each character in place with a mask chosen by position modulo 5 (102, 117, 95, 7, then
     * 18) and returns the interned string.
     */
    private static String decodeString(char p[])

	{

    	char[] ascii = p;

    	for (int i = 0, l = ascii.length; i < l;   i++) {

        	int mask = 0;

        	switch (i % 5) {

        	case 0: mask =  102; break;

        	case 1: mask =  117; break;

        	case 2: mask =  95; break;

        	case 3: mask =  7; break;

        	default: mask = 18;

        	}

        	ascii[ i ] = (char)(ascii[i] ^ mask);

    	}

    	return new String(ascii).intern();

	}

    private static final String[] strings;
static
{
        // Index 0 is the default header and index 1 the default footer.
        strings = new String[]{ decodeString(decodeChars("")), decodeString(decodeChars("")) };
    }
}
