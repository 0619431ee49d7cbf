package com.elrorio.inet.transfer;

import com.elrorio.inet.AbstractMessageCodec;
import com.elrorio.inet.AbstractSerializer;
import com.elrorio.inet.CachedClassLoader;
import com.elrorio.inet.ClassLoaderHelper;
import com.elrorio.inet.Command;
import com.elrorio.inet.ErrorReplyHandler2;
import com.elrorio.inet.ErrorResponseHandler;
import com.elrorio.inet.FileWriteAction;
import com.elrorio.inet.FolderHandler;
import com.elrorio.inet.NameRecordCodec;
import com.elrorio.inet.NonNullStringCodec;
import com.elrorio.inet.NullMessageSerializer;
import com.elrorio.inet.NullService;
import com.elrorio.inet.PingMessageCodec;
import com.elrorio.inet.ReplyLineCodec;
import com.elrorio.inet.SerializableClassHolder;
import com.elrorio.inet.StringMessageCodec7;
import com.elrorio.inet.TimestampCodec;
import com.elrorio.inet.TransferInfo;
import com.elrorio.inet.transfer2.DownloadEvent;
import com.elrorio.inet.transfer2.ProgressEvent;
import com.elrorio.inet.transfer2.UploadEvent;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One copy-protocol exchange over an exec channel: reads and writes its messages with the
 * message codecs, hands each received message to the serializer for its type, and moves the
 * file data, telling the client's listeners about the progress.
 */
public class TransferSession {

    private static final int BUFFER_SIZE = 32768;

    private final AbstractMessageCodec[] codecs = {
        new NullMessageSerializer(), new NonNullStringCodec(), new StringMessageCodec7(), new ReplyLineCodec(),
        new NameRecordCodec(), new PingMessageCodec(), new TimestampCodec()
    };
    private final AbstractSerializer[] serializers = {
        new FileWriteAction(), new FolderHandler(), new SerializableClassHolder(), new ClassLoaderHelper(),
        new CachedClassLoader(), new ErrorReplyHandler2(), new ErrorResponseHandler()
    };
    private final ScpClient client;
    private final InputStream in;
    private final OutputStream out;
    private File localFile;
    private String remoteName;
    private TransferInfo offset;

    TransferSession(ScpClient client, InputStream in, OutputStream out, File localFile) {
        this.client = client;
        this.in = in;
        this.out = out;
        this.localFile = localFile;
    }

    public File getLocalFile() {
        return localFile;
    }

    public void setLocalFile(File localFile) {
        this.localFile = localFile;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    /** The times that the last time message gave for the next file or directory, or <code>null</code>. */
    public TransferInfo getOffset() {
        return offset;
    }

    public void setOffset(TransferInfo offset) {
        this.offset = offset;
    }

    public void send(Command command) throws IOException {
        AbstractMessageCodec codec = null;
        for (int i = 0; i < codecs.length && codec == null; i++) {
            if (codecs[i].getPayloadClass() == command.getClass()) {
                codec = codecs[i];
            }
        }
        if (codec == null) {
            throw new IOException(command.getClass().getName());
        }
        codec.write(command, out);
        out.flush();
    }

    /** The next message of the peer, or <code>null</code> at the end of its stream. */
    public Command receive() throws IOException {
        int type = in.read();
        if (type == -1) {
            return null;
        }
        for (int i = 0; i < codecs.length; i++) {
            if (codecs[i].getTypeId() == (byte) type) {
                return codecs[i].read(in);
            }
        }
        throw new IOException(Integer.toString(type));
    }

    /** Hands a message to the serializer for its type; a reply that is neither an acknowledgement nor handled fails. */
    public void checkReply(Command reply) throws IOException {
        if (reply == null) {
            throw new EOFException();
        }
        for (int i = 0; i < serializers.length; i++) {
            if (serializers[i].getType() == reply.getClass()) {
                serializers[i].write(reply, this);
                return;
            }
        }
        if (!(reply instanceof NullService)) {
            throw new IOException(reply.getClass().getName());
        }
    }

    /** Receives files until the peer ends its stream, acknowledging them as the protocol asks. */
    void receiveAll() throws IOException {
        send(new NullService());
        for (Command command = receive(); command != null; command = receive()) {
            checkReply(command);
        }
    }

    /** Copies the given number of data bytes from the peer. */
    public void downloadStream(OutputStream target, long size) throws IOException {
        copy(in, target, size, false);
    }

    /** Copies the given number of data bytes to the peer. */
    void uploadStream(InputStream source, long size) throws IOException {
        copy(source, out, size, true);
        out.flush();
    }

    private void copy(InputStream source, OutputStream target, long size, boolean upload) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long position = 0;
        client.fireEvent(new ProgressEvent(client, remoteName, size, position, ProgressEvent.STATE_START));
        while (position < size) {
            int count = source.read(buffer, 0, (int) Math.min(buffer.length, size - position));
            if (count == -1) {
                throw new EOFException();
            }
            target.write(buffer, 0, count);
            position += count;
        }
        client.fireEvent(new ProgressEvent(client, remoteName, size, position, ProgressEvent.STATE_END));
        if (upload) {
            client.fireEvent(new UploadEvent(client, remoteName, size, position));
        } else {
            client.fireEvent(new DownloadEvent(client, remoteName, size, position));
        }
    }
}
