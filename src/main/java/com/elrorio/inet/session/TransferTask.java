package com.elrorio.inet.session;

import com.elrorio.inet.ftpevent.DownloadEvent;
import com.elrorio.inet.ftpevent.ProgressEvent;
import com.elrorio.inet.ftpevent.UploadEvent;
import com.elrorio.inet.file.FileHandleInputStream;
import com.elrorio.inet.file.FileHandleOutputStream;
import com.elrorio.inet.file.FileNode;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The <code>TransferTask</code> abstract class implements a task which handles 
 * file transfers.
 *
 */
abstract class TransferTask 
{

    /** The type of transfer. */
    protected final int type;    
    /** The name of the file to transfer. */
    protected String name;    
    /** The direction associated with the transfer. */
    protected int direction;
    
    protected long endTime;
    protected long startTime;    
    /** The length of the file to transfer. */
    protected long length;    
    /** The number of bytes transferred. */
    protected long transferred;
    private final SftpClient owner;

    /**
     * Creates a new task for transferring files.
     *
     * @param s The parent session which manages this task.
     * @param type The type of transfer.
     */
    protected TransferTask(SftpClient s, int type) 
    {
        owner = s;
        name = null;
        direction = 0;
        endTime = 0;
        startTime = 0;
        length = 0;
        transferred = 0;
        this.type = type;
    }

    /**
     * Returns the type of transfer.
     *
     * @return The transfer type.
     */
    public final int getType() 
    {
        return type;
    }

    /**
     * Transfers the contents of the first node to the second node.
     *
     * @param remote The node to read from.
     * @param local The node to write to.
     * @param offset The byte offset from which to start.
     * @exception TransferException if there is a transfer error.
     */
    public synchronized void transfer(FileNode remote, FileNode local, long offset)
        throws TransferException 
    {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = openInput(remote, offset);
            out = openOutput(local, offset);
            runUpload(in, out, remote.getName4(), remote.getSize() - offset);
        } catch (MismatchException ex) {
            throw ExceptionFactory.exceptionFor(ex, remote.getName4());
        } catch (IOException ex) {
            throw new TransferException(ex.getMessage(), ex);
        } finally {
            IOTools.close(in);
            IOTools.close(out);
        }
    }

    /**
     * Transfers the contents of a node to a stream.
     *
     * @param remote The node to read from.
     * @param out The output stream.
     * @param offset The byte offset from which to start.
     * @exception TransferException if there is a transfer error.
     */    
    public synchronized void transfer(FileNode remote, OutputStream out, long offset) 
        throws TransferException 
    {
        FileHandleInputStream in = null;        
        try {
            in = new FileHandleInputStream(remote, offset);
            runUpload(in, out, remote.getName4(), remote.getSize() - offset);
        } catch (MismatchException ex) {
            throw ExceptionFactory.exceptionFor(ex, remote.getName4());
        } catch (IOException ex) {
            throw new TransferException(ex.getMessage(), ex);
        } finally {
            IOTools.close(in);
        }
    }

    /**
     * Transfers the contents of the first node to the second node.
     *
     * @param local The node to read from.
     * @param remote The node to write to.
     * @param offset The byte offset from which to start.
     * @exception TransferException if there is a transfer error.
     */
    public synchronized void transferDirect(FileNode local, FileNode remote, long offset)
        throws TransferException 
    {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = openInput(local, offset);
            out = openOutput(remote, offset);        
            runDownload(in, out, local.getName4(), local.getSize() - offset);
        } catch (MismatchException ex) {
            throw ExceptionFactory.exceptionFor(ex, remote.getName4());
        } catch (IOException ex) {
            throw new TransferException(ex.getMessage(), ex);
        } finally {
            IOTools.close(in);
            IOTools.close(out);
        }
    }

    /**
     * Transfers the contents of a stream to a node.
     *
     * @param in The input stream.
     * @param remote The node to write to.
     * @param offset The byte offset from which to start.
     * @exception TransferException if there is a transfer error.
     */    
    public synchronized void transfer(InputStream in, FileNode remote, long offset)
        throws TransferException 
    {
        OutputStream out = null;
        try {
            out = openOutput(remote, offset);
            runDownload(in, out, remote.getName4(), in.available());
        } catch (MismatchException ex) {
            throw ExceptionFactory.exceptionFor(ex, remote.getName4());
        } catch (IOException ex) {
            throw new TransferException(ex.getMessage(), ex);
        } finally {
            IOTools.close(out);
        }
    }

    /**
     * Copies data from input stream to output.
     *
     * @param in The input stream.
     * @param out The output stream.
     * @param buf The data buffer.
     * @exception TransferException if there is a transfer error.
     */    
    protected void copyStreams(InputStream in, OutputStream out, byte[] buf) 
        throws TransferException 
    {
    }

    /**
     * Reports a transfer progress to the session.
     */
    protected void reportProgress() 
    {
        ProgressEvent e = new ProgressEvent(owner, name, direction, 
                        transferred, length);
        SftpClient.fireEvent(owner, e);
    }

    /**
     * Opens a specified file for reading.
     *
     * @param f The file.
     * @param offset The offset from where to start.
     * @return An input stream for the file.
     * @exception IOException on I/O errors.
     */
    protected InputStream openInput(FileNode f, long offset)
        throws IOException 
    {
        return new FileHandleInputStream(f, offset);
    }

    /**
     * Opens a specified file for writing.
     *
     * @param f The file.
     * @param offset The offset from where to start.
     * @return An output stream for the file.
     * @exception IOException on I/O errors.
     */
    protected OutputStream openOutput(FileNode f, long offset)
        throws IOException 
    {
        return new FileHandleOutputStream(f, offset);
    }
    
    private void runUpload(InputStream in, OutputStream out, String name, long length)
        throws TransferException 
    {
        this.name = name;
        this.length = length;
        direction = 1;
        copyStreams(in, out, SftpClient.getUploadBuffer(owner));
        fireUpload();
    }    
    
    private void fireUpload() 
    {
        UploadEvent e = new UploadEvent(owner, 
                        name, SftpClient.getConnection(owner).getHost(), transferred, 
                        endTime - startTime);
        SftpClient.fireEvent(owner, e);
    }

    private void fireDownload() 
    {
        DownloadEvent e = new DownloadEvent(owner, 
                        name, SftpClient.getConnection(owner).getHost(), transferred, 
                        endTime - startTime);
        SftpClient.fireEvent(owner, e);
    }

    private void runDownload(InputStream in, OutputStream out, String name, long length)
        throws TransferException
    {
        this.name = name;
        this.length = length;
        direction = 0;
        copyStreams(in, out, SftpClient.getDownloadBuffer(owner));
        fireDownload();
    }
}
