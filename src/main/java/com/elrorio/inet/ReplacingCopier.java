/*
 * Streams characters from input to output, writing replacement wherever the whole pattern appears.
 * copy reads one character and, when it starts the pattern, asks matchPattern to read ahead into
 * matchBuffer. It then writes the replacement, the buffered text or the single character. readByte
 * counts each character read. reportProgress passes owner, the pending count and the running total
 * to the listener once pendingBytes reaches progressInterval.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.TransferListener;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Copies characters from a reader to a writer, replacing each occurrence of
 * a pattern and reporting progress to a listener.
 */
class ReplacingCopier
{
    private final Reader input;
    private final Writer output;
    private final TransferListener listener;
    private final String pattern;
    private final String replacement;
    private final int progressInterval;
    private final StringBuffer matchBuffer;
    private long bytesTransferred;
    private int pendingBytes;
    private final CompressedTransfer owner;

    public ReplacingCopier(CompressedTransfer compressedtransfer, Reader input, Writer output,
                           TransferListener listener,
                           String pattern, String replacement,
                           int progressInterval)
    {
        owner = compressedtransfer;
        this.input = input;
        this.output = output;
        this.listener = listener;
        this.pattern = pattern;
        this.replacement = replacement;
        this.progressInterval = progressInterval;
        // Sized to the pattern length, which is the most one match attempt can append.
        matchBuffer = new StringBuffer(this.pattern.length());
    }

    public void copy() throws IOException
    {
        for(int ch; (ch = readByte()) != -1;)
        {
            // With pattern "ab", input "ab" writes the replacement, and input "ac" buffers "ac"
            // and writes it unchanged. Input ending after "a" writes "a". Buffered characters are
            // not rechecked: pattern "aab" on "aaab" buffers and writes "aaa", then writes "b",
            // with no replacement.
            if(matchPattern(ch))
                output.write(replacement);
            else
            if(matchBuffer.length() > 0)
                output.write(matchBuffer.toString());
            else
                output.write(ch);
            // Cleared after every step so the next character begins a fresh match attempt.
            matchBuffer.setLength(0);
            reportProgress();
        }

        output.flush();
    }

    private void reportProgress()
    {
        // Checked only after a whole character or buffered group is written, so pendingBytes can
        // exceed progressInterval. A progressInterval of 0 reports after every step.
        if(pendingBytes >= progressInterval)
        {
            listener.dataTransferred(owner, pendingBytes, bytesTransferred);
            pendingBytes = 0;
        }
    }

    /**
     * Tries to read the rest of the pattern starting with the given
     * character; characters read are kept in the match buffer.
     */
    private boolean matchPattern(int ch) throws IOException
    {
        if(!matchesChar(ch, 0))
            return false;
        matchBuffer.append((char)ch);
        int i = 1;
        int val2;
        do
        {
            // Tested before reading, so a one-character pattern matches without reading ahead. The
            // pattern must be non-empty, or charAt(0) in matchesChar throws.
            if(i == pattern.length())
                return true;
            if((val2 = readByte()) == -1)
                return false;
            matchBuffer.append((char)val2);
        } while(matchesChar(val2, i++));
        return false;
    }

    private int readByte() throws IOException
    {
        int i = input.read();
        if(i != -1)
        {
            bytesTransferred++;
            pendingBytes++;
        }
        return i;
    }

    private boolean matchesChar(int ch, int index)
    {
        // The mask keeps the comparison on unsigned char values, matching the 0 to 65535 range
        // that Reader.read returns.
        return ch == (pattern.charAt(index) & 0xffff);
    }

}
