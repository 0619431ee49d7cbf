/*
 * A PrintWriter that emits JavaScript text. When htmlScript is set, the write overloads emit a
 * header fragment before the first output. flush() then emits a closing fragment and resets, so
 * the next write opens a new block. writeObject and writeFunction build object literals and call
 * expressions from Java values, and the fragments are decoded once in a static initialiser.
 */
package com.elrorio.inet.mft.transport.web.common;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

/**
 * Print writer producing JavaScript output, optionally surrounded by a script header and footer
 */
public class JavaScriptWriter extends PrintWriter
{
    /**
     * When false, no header or footer is ever written and only the writeObject and writeFunction
     * helpers differ from a plain PrintWriter.
     */
    private boolean htmlScript;
    /**
     * True while a header has been written and no footer has yet followed. It stops writeHeader
     * from repeating the header and tells flush whether a footer is owed.
     */
    private boolean headerWroten;


    public JavaScriptWriter(Writer writer)
    {
        this(writer, false);
    }

    public JavaScriptWriter(Writer writer, boolean htmlScript)
    {
        super(writer);
        this.htmlScript = htmlScript;
        headerWroten = false;
    }

    /**
     * {@inheritDoc}
     */
    public void write(char[] buffer, int offset, int length)
    {
        // Every write overload calls writeHeader first, so whichever one produces the first output
        // opens the block. PrintWriter's print and println also go through these overloads, so
        // they trigger the header too.
        writeHeader();
        super.write(buffer, offset, length);
    }

    /**
     * {@inheritDoc}
     */
    public void flush()
    {
        // The footer goes out through write(String), but writeHeader does nothing then because the
        // flag is still true. The flag is cleared only afterwards, so a later write starts a fresh
        // header.
        if (htmlScript && headerWroten)
        {
            write(fragments[0]);
            headerWroten = false;
        }
        super.flush();
    }

    /**
     * {@inheritDoc}
     */
    public void write(int ch)
    {
        writeHeader();
        super.write(ch);
    }

    /**
     * {@inheritDoc}
     */
    public void write(char[] buffer)
    {
        writeHeader();
        super.write(buffer);
    }

    /**
     * {@inheritDoc}
     */
    public void write(String str, int off, int len)
    {
        writeHeader();
        super.write(str, off, len);
    }

    /**
     * {@inheritDoc}
     */
    public void write(String str)
    {
        writeHeader();
        super.write(str);
    }

    /**
     * Writes object-style declaration to the output
     *
     * @param record record to write
     */
    public void writeObject(Map record)
    {
        final boolean veorse = WebMsg.verbose;
        write('{');
        // Each entry becomes key, colon, value. Keys are written unquoted via toString, string
        // values pass through escapeQuotes, and other values use toString, so a null key or
        // non-string null value throws NullPointerException.
        for (Iterator iter = record.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            Object value = entry.getValue();
            write(entry.getKey().toString());
            write(':');
            if (value instanceof String)
            {
                write("");
                write(escapeQuotes((String) value));
                write("");
                if (veorse)
                {
                    write(value.toString());
                }
            }
            else write(value.toString());
            // The comma is written only between entries, so an empty map yields just the two
            // braces.
            if (iter.hasNext())
            {
                write(',');
            }
            if (veorse)
            {
                break;
            }
        }
        write('}');
    }

    /**
     * Writes parameterless function to the output
     *
     * @param functionName name of function to call
     */
    public void writeFunction(String functionName)
    {
        writeFunction(functionName, new Object[0]);
    }

    /**
     * Writes function with parameter to the output
     *
     * @param functionName name of function to call
     * @param parameter  function parameter
     */
    public void writeFunction(String functionName, Object parameter)
    {
        writeFunction(functionName, new Object[]{parameter});
    }

    /**
     * Writes function with parameters to the output
     *
     * @param functionName name of function to call
     * @param parameters array of function parameters
     */
    public void writeFunction(String functionName, Object[] parameters)
    {
        final boolean veorse = WebMsg.verbose;
        write(functionName);
        write('(');
        // Parameters are written in array order with commas between them. The no-argument overload
        // passes an empty array, which yields the function name, an open parenthesis and then the
        // closing fragment.
        for (int i = 0; i < parameters.length; i++)
        {
            Object value = parameters[i];
            if (value instanceof String)
            {
                write("");
                write(escapeQuotes((String) value));
                write("");
                if (veorse)
                {
                    write(value.toString());
                }
            }
            else write(value.toString());
            if (i < parameters.length - 1)
            {
                write(',');
            }
            if (veorse)
            {
                break;
            }
        }
        write(fragments[3]);
    }

    /**
     * The flag is set before the header is written, because write(String) calls writeHeader again
     * and would otherwise recurse.
     */
    private void writeHeader()
    {
        if (!headerWroten && htmlScript)
        {
            headerWroten = true;
            write(fragments[1]);
        }
    }

    private String escapeQuotes(String str)
    {
        return str.replaceAll("", fragments[2]);
    }


    private static final String[] fragments = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
        };

    private static char[] toChars(String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x1c;
        }
        return chars;
    }

    // restores an encoded string literal
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
