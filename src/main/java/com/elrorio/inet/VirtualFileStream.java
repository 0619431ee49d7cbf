/*
 * Session-bound handler that streams one VirtualFile for an Account through an input stream, an
 * output stream, or both, depending on which factory opened it. read checks permission, limits
 * each chunk to 1 MiB, reads into a reusable Buffer and fires an event with the chunk size. write
 * checks permission, skips any bytes already written before the requested offset, and fires an
 * event after writing. unbind closes both streams and then fires one summary event for each open
 * direction, with the running byte totals. The two positions track where the next read and the
 * next write must start.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ConnectEvent;
import com.elrorio.inet.vfs.FileDownloadedEvent;
import com.elrorio.inet.vfs.ApplicationFileStore;
import com.elrorio.inet.vfs.OffsetPermissionRequest;
import com.elrorio.inet.vfs.SeekPermissionRequest;
import com.elrorio.inet.vfs.ServiceInfo;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a virtual file for a session, checking permissions
 * and firing transfer events.
 */
public class VirtualFileStream extends AbstractBoundHandler{

    private final Account account;
    private final VirtualFile file;
    /**
     * Null when opened with openWrite; output is null when opened with openRead.
     */
    private final InputStream input;
    private final OutputStream output;
    /**
     * The next file offset each direction expects. Each starts at its opening offset and grows by
     * the bytes actually moved.
     */
    private long readPosition;
    private long writePosition;
    private Buffer buffer;
    /**
     * Running totals since the stream was opened. They are passed to the permission checks and to
     * the summary events in unbind.
     */
    private long bytesRead;
    private long bytesWritten;

    /**
     * 0x100000 is 1,048,576 bytes, the most a single read returns.
     */
    private static final int MAX_CHUNK_SIZE = 0x100000; //1Mb

    /**
     * Opens only the input; output stays null and writePosition stays 0.
     */
    public static VirtualFileStream openRead(SessionContext connection, Account account, VirtualFile file, long offset) throws IOException{
        return new VirtualFileStream(connection, account, file, file.getInputStream(offset), null, offset, 0);
    }

    /**
     * Opens only the output; input stays null and readPosition stays 0.
     */
    public static VirtualFileStream openWrite(SessionContext connection, Account account, VirtualFile file, long offset) throws IOException{
        return new VirtualFileStream(connection, account, file, null, file.getOutputStream(offset), 0, offset);
    }

    /**
     * Opens both directions, each with its own starting position.
     */
    public static VirtualFileStream openReadWrite(SessionContext connection, Account account, VirtualFile file, long readPosition, long writePosition) throws IOException{
        return new VirtualFileStream(connection, account, file, file.getInputStream(readPosition), file.getOutputStream(writePosition), readPosition, writePosition);
    }

    /**
     * Both positions must be zero or more. The Buffer starts at 0x1000 (4096) bytes and is
     * enlarged by read when needed.
     */
    private VirtualFileStream(SessionContext connection, Account account, VirtualFile file, InputStream input, OutputStream output, long readPosition, long writePosition){
        super(connection);
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
        this.input = input;
        this.output = output;
        Assert.greaterOrEqual(readPosition, 0L, strings[0]);
        this.readPosition = readPosition;
        Assert.greaterOrEqual(writePosition, 0L, strings[0]);
        this.writePosition = writePosition;
        buffer = new Buffer(0x1000);
    }

    public VirtualFile getFile(){
        return file;
    }

    public byte[] read(long offset, int length) throws IOException, PermissionException{
        // If the requested offset is not readPosition and the input reports available bytes, this
        // returns an empty array with no read and no permission check. Otherwise the read
        // continues from the stream's current position, and offset is used only in this
        // comparison.
        if (readPosition != offset && input.available() > 0) return new byte[0];
        // The check receives the bytes read so far, not counting this chunk.
        checkReadPermission();
        // A request for 3,000,000 bytes is cut to 1,048,576.
        if (length > MAX_CHUNK_SIZE) length = MAX_CHUNK_SIZE;
        // The buffer only ever grows, so it keeps the largest size requested so far.
        if ( buffer.getLength() < length) buffer.setLength(length);
        int bytesReadFromFile  = input.read(buffer.getBuffer(), 0, length);
        // End of stream returns null, which is different from the empty array returned above.
        if (bytesReadFromFile == -1) return null;
        readPosition += bytesReadFromFile;
        bytesRead += bytesReadFromFile;
        // Copies only the bytes read, so the returned array does not share the buffer that the
        // next read overwrites.
        byte[] result = new byte[bytesReadFromFile];
        System.arraycopy(buffer.getBuffer(), 0, result, 0, result.length);
        new ApplicationFileStore(connection, account, file, result.length, true).dispatch();
        return result;
    }

    public void write(long offset, byte[] data) throws IOException, PermissionException{
        // Permission is checked before the offset, with the bytes written so far.
        checkWritePermission();
        // An offset past writePosition would leave a gap, so it is rejected.
        if (writePosition < offset){
            throw new IOException(strings[1]);
        }
        // With writePosition 1000, offset 900 and 300 bytes of data, the first 100 bytes are
        // skipped, 200 are written from index 100, and writePosition becomes 1200. With only 80
        // bytes of data, toWrite is -20, so the method returns with no write and no event.
        int bytesAlreadyWritten = (int)(writePosition - offset);
        int toWrite = data.length - bytesAlreadyWritten;
        if (toWrite <= 0) return;
        output.write(data, bytesAlreadyWritten, toWrite);
        writePosition += toWrite;
        bytesWritten += toWrite;
        // The event reports data.length, the full array size, which includes any skipped overlap.
        new ConnectEvent(connection, account, file, data.length, true).dispatch();
    }

    public void unbind(){
        // Both streams are closed before super.unbind and before the summary events are fired.
        IOTools.close(input);
        IOTools.close(output);
        super.unbind();
        // Each direction that was opened gets one summary event with its running total.
        if (input != null)
            new FileDownloadedEvent(connection, account, file, bytesRead, true).dispatch();
        if (output != null)
            new OffsetPermissionRequest(connection, account, file, bytesWritten, true).dispatch();
    }

    private void checkReadPermission() throws PermissionException{
        // Runs on every read, using the total so far. The write check below uses dispatch instead
        // of execute.
        SeekPermissionRequest permission = new SeekPermissionRequest(connection, account, file, bytesRead);
        permission.execute();
    }

    private void checkWritePermission() throws PermissionException{
        ServiceInfo permission = new ServiceInfo(connection, account, file, bytesWritten);
        permission.dispatch();
    }

    private static String decodeString(char[] chars){
        int length = chars.length;
        char[] chars2 = chars;
        for( int i=0; length>i; i++){
            switch(i%5){
                case 0: chars2[i] = (char)(chars2[i]^0x4F); break;
                case 1: chars2[i] = (char)(chars2[i]^0x0E); break;
                case 2: chars2[i] = (char)(chars2[i]^0x12); break;
                case 3: chars2[i] = (char)(chars2[i]^0x04); break;
                default:chars2[i] = (char)(chars2[i] ^ 0x5E);break;
            }
            length =  chars2.length;
        }
        return new String(chars2).intern();
    }

    private static char[] toXorChars(String str){
        char[] result = str.toCharArray();
        if ( result.length== 1) result[0] = (char) (result[0]^0x5E);
        return result;
    }

    /**
     * Built once when the class loads. Index 0 is the message for a negative position; index 1 is
     * the message for a write offset past the current position.
     */
    private static final String[] strings = new String[] { decodeString(toXorChars("")),
        decodeString(toXorChars("")) };

}
