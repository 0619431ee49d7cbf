/*
 * Handles file access requests against a session's virtual file system. handle(ContextEvent2)
 * binds this handler to the session under a class resolved by name and registers three body
 * codecs. handle(FlaggedMessage4) resolves the requested name in the working folder, applies
 * request flags and permission checks, and opens a VirtualFileStream. It replies with that
 * stream's response body, or with an error code. Flags 1 and 2 select read, write or both. Flag 32
 * rejects an existing file, 16 truncates it, 8 creates a missing one, and 4 starts writing at the
 * current length.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileDownloadStartEvent;
import com.elrorio.inet.vfs.FileUploadStartEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFolder;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

public class UploadHandler extends AbstractCodecHandler implements ResultListener {

    public void handle(ContextEvent2 contextEvent2) {
        final SessionContext session = contextEvent2.getClient();

        // The binding class is loaded once and cached in bindingClass. Registration follows, so
        // the codecs are added after the handler is bound.
        session.bind(bindingClass == null ? (bindingClass = loadClass(strings)) : bindingClass, this);
        registerAll(session, codecs);
    }

    public void handle(FlaggedMessage4 e) {
        final SessionContext session = e.getClient();

        try {
            final VirtualFolder wd = getWorkspace(session);
            final VirtualFile local = wd.getChild(e.getPayloadText());

            // A directory gets an error reply with no cause, which sendError maps to code 4.
            if (local.isDirectory()) {
                sendError(session, e.getTimestamp(), (Throwable) null);
            } else {
                final VirtualFileStream st = prepareUpload(e, local);

                // The opened stream is dispatched inside a ResponseEvent4, and its body bytes are
                // sent back using the request's timestamp as the id.
                sendData(session, e.getTimestamp(), new ResponseEvent4(session, st).dispatch().getBody());
            }
        } catch (Throwable ex) {
            // Any failure becomes an error reply. The finally block marks the request handled
            // whether it succeeded or not.
            sendError(session, e.getTimestamp(), ex);
        } finally {
            e.setHandled();
        }
    }


    protected VirtualFileStream prepareUpload(FlaggedMessage4 e, VirtualFile local) throws IOException, HandleException, PermissionException {
        VirtualFileStream st;
        final boolean exists = local.exists();

        // This check comes before any permission check or file change.
        if (exists && e.hasFlag32()) {
            throw new IOException();
        }

        final SessionContext session = e.getClient();
        final Account account = getAccount(session);

        // At least one of flag1 and flag2 is needed; with neither, the request fails before the
        // file is touched.
        if (e.hasFlag1() && e.hasFlag2()) {
            authorizeWrite(session, account, local);
            authorizeCreate(session, account, local);
        } else if (e.hasFlag1()) {
            authorizeWrite(session, account, local);
        } else if (e.hasFlag2()) {
            authorizeCreate(session, account, local);
        } else {
            throw new IOException();
        }

        // exists is read once at the start, so at most one of truncate and create runs.
        if (exists && e.hasFlag16()) {
            truncateFile(local);
        }

        if (!exists && e.hasFlag8()) {
            createFile(local);
        }

        if (e.hasFlag1() && e.hasFlag2()) {
            // With flag4 the write position is the file's current length, for example 500 for a
            // 500-byte file; otherwise it is 0. The read position is always 0.
            st = VirtualFileStream.openReadWrite(session, account, local, 0L, e.hasFlag4() ? local.getLength() : 0L);
            // Start events are sent only after the stream opens, so a failed open sends none.
            new FileDownloadStartEvent(session, account, local).dispatch();
            new FileUploadStartEvent(session, account, local).dispatch();
        } else if (e.hasFlag1()) {
            st = VirtualFileStream.openRead(session, account, local, 0L);
            new FileDownloadStartEvent(session, account, local).dispatch();
        } else if (e.hasFlag2()) {
            st = VirtualFileStream.openWrite(session, account, local, e.hasFlag4() ? local.getLength() : 0L);
            new FileUploadStartEvent(session, account, local).dispatch();
        } else {
            throw new IOException();
        }

        return st;
    }

    /**
     * Truncation opens the file's output stream at position 0 and closes it right away.
     */
    protected void truncateFile(VirtualFile local) throws IOException {
        IOTools.close(local.getOutputStream(0));
    }

    protected void createFile(VirtualFile local) throws IOException {
        IOTools.close(local.getOutputStream(0));
    }

    protected void authorizeWrite(SessionContext session, Account account, VirtualFile local) throws PermissionException {
        new com.elrorio.inet.vfs.PermissionChecker(session, account, local).dispatch();
    }

    /**
     * Executes a DeleteEvent for the file; this method declares PermissionException.
     */
    protected void authorizeCreate(SessionContext session, Account account, VirtualFile local) throws PermissionException {
        new com.elrorio.inet.vfs.DeleteEvent(session, account, local).execute();
    }

    protected void sendData(SessionContext session, long c, byte[] buffer) {
        new BinaryDataEvent(session, c, buffer).dispatch();
    }

    /**
     * HandleException maps to code 3. Anything else, including a null cause, maps to code 4.
     */
    protected void sendError(SessionContext session, long channelId, Throwable ex) {
        int errorCode;

        if (ex instanceof HandleException) {
            errorCode = 3;
        } else {
            errorCode = 4;
        }
        new IndexedLongCommand(session, channelId, errorCode).dispatch();
    }

    /**
     * Registered with every session in handle(ContextEvent2).
     */
    private static final BodyCodec[] codecs;
    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x11;
        }
        return chars;
    }

    /**
     * XORs each character with a key that repeats every five positions and interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; j > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> '\f';
                case 1 -> '\n';
                case 2 -> 'S';
                case 3 -> 'D';
                default -> '\u0011';
            };
        }
        return new String(chars).intern();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Class name that handle(ContextEvent2) resolves for the session binding.
     */
    private static final String strings = decodeString(toXorChars(""));

    static {
        codecs = new BodyCodec[]{new ExtendedRecordCodec(), new DataMessageCodec(), new LongIntMessageCodec()};
    }

    /**
     * Filled on first use in handle(ContextEvent2) and shared by every instance.
     */
    static Class bindingClass;
}
