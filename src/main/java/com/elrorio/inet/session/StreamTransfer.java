/*
 * Moves raw bytes between file nodes and streams, replacing the base task's empty copy step with a
 * loop that counts bytes and reports progress for each chunk. It opens files through
 * RandomAccessStream positioned at the offset. The base transfer methods call openInput and
 * openOutput, then copyStreams, then fire an event built from the counters set here.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.file.FileAccessOptions;
import com.elrorio.inet.file.FileHandleInputStream;
import com.elrorio.inet.file.FileHandleOutputStream;
import com.elrorio.inet.file.FileNode;
import com.elrorio.inet.file.FileOpenOptions;
import com.elrorio.inet.file.RandomAccessStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamTransfer 
    extends TransferTask 
{

    private static final int TYPE_STREAM = 2;
    private final SftpClient session;

    public StreamTransfer(SftpClient s) 
    {
        super(s, 2);
        session = s;
    }

    protected void copyStreams(InputStream in, OutputStream out, byte[] buf)
        throws TransferException 
    {
        // Counters are reset for each copy, so each event reports only this run.
        transferred = 0;
        startTime = System.currentTimeMillis();
        try {
            // Cancellation is checked once per chunk after each read. When it is set, the loop
            // stops quietly, endTime is still recorded and no exception is raised.
            for(int num = in.read(buf); num != -1 && !session.isCancelled(); num = in.read(buf)) {
                out.write(buf, 0, num);
                transferred += num;
                reportProgress();
            }
            endTime = System.currentTimeMillis();
        } catch (Exception ex) {
            // An existing TransferException passes through unwrapped, while other failures,
            // including runtime ones, become a TransferException with the original as cause.
            throw ex instanceof TransferException ? (TransferException)ex : new TransferException(ex.getMessage(), ex);
        }
    }

    protected InputStream openInput(FileNode f, long offset)
        throws IOException 
    {    
        FileAccessOptions options = new FileAccessOptions();
        options.setOption1(true);
        FileOpenOptions optionsx = new FileOpenOptions();
        optionsx.setOption3(true);
        optionsx.setOption9(true);
        RandomAccessStream s = f.open(optionsx, options);
        s.seek(offset);
        return new FileHandleInputStream(s);
    }

    protected OutputStream openOutput(FileNode f, long offset)
        throws IOException 
    {
        FileAccessOptions options = new FileAccessOptions();
        options.setOption3(true);
        FileOpenOptions optionsx = new FileOpenOptions();
        // Option6 and option2 depend on the offset in opposite ways: offset 0 sets only option2,
        // while offset 4096 sets only option6.
        optionsx.setOption6(offset != 0L);
        optionsx.setOption4(true);
        optionsx.setOption2(offset == 0L);
        optionsx.setOption10(true);
        RandomAccessStream s = f.open(optionsx, options);
        s.seek(offset);
        return new FileHandleOutputStream(s);
    }
}
