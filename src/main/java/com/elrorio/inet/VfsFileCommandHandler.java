/*
 * Serves file commands against the session's virtual file system, with one handler method per
 * event type. handle adds the codecs to a session and binds this object under six handler classes.
 * onEvent stores a start offset under offsetOption. onChannelEvent reads a file from that offset
 * and process writes one from it. handleFileList writes from the file's length, and onTransfer
 * writes a new uniquely named file from zero. Each transfer handler resolves the file, runs two
 * checks, dispatches a start event and hands a stream and listener to the ResultObject from
 * createSession. Each one clears the offset in finally.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.inet.vfs.DeleteEvent;
import com.elrorio.inet.vfs.FileDownloadStartEvent;
import com.elrorio.inet.vfs.FileUploadStartEvent;
import com.elrorio.inet.vfs.PermissionChecker;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handles file transfer commands against the virtual file system.
 */
public class VfsFileCommandHandler extends CommandSupport
    implements SessionEventHandler, FileListHandler, ChannelEventHandler2,
    ChannelEventHandler3, SessionHandler, TransferEventHandler2,
    ResponseHandler2
{

    /**
     * Session option key for a pending start offset stored as a Long. onEvent sets it; every
     * transfer handler and handleResponse remove it.
     */
    protected static final String offsetOption;
    /**
     * Codec set shared by all sessions and filled by the static block at the end of the class.
     */
    protected static final CommandCodec codecs[];
    /**
     * Each of these six fields caches one class lookup from bindServices, shared across all
     * instances.
     */
    static Class firstHandlerClass;
    static Class secondHandlerClass;
    static Class thirdHandlerClass;
    static Class fourthHandlerClass;
    static Class fifthHandlerClass;
    static Class sixthHandlerClass;
    private static final String strings[];

    static
    {
        offsetOption = fromXorChars(toXorChars(""));
        strings = (new String[] {
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))
        });
    }

    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    /**
     * Per-session set-up: the codecs are added first, then this handler is bound under six handler
     * types.
     */
    public void handle(ContextEvent2 contextevent2)
    {
        SessionContext sessioncontext = contextevent2.getClient();
        installCodecs(sessioncontext);
        bindServices(sessioncontext);
    }

    public void handleFileList(SingleStringEvent singlestringevent)
    {
        SessionContext sessioncontext = singlestringevent.getContext();
        // Error mapping shared by the four transfer handlers: InetException2 replies 530,
        // PermissionException 552 and any other Throwable 450. A HandleException, for example from
        // the start event dispatch, sends no reply at all.
        try
        {
            VirtualFile virtualfile = getVfs((EventContext) sessioncontext).getChild(singlestringevent.getValue());
            checkDownloadAccess(sessioncontext, virtualfile);
            checkAccess(sessioncontext, virtualfile);
            // Output starts at position getLength(), not at a stored offset, though finally still
            // clears that offset.
            OutputStream outputstream = virtualfile.getOutputStream(virtualfile.getLength());
            ResultObject resultobject = createSession(sessioncontext);
            (new FileUploadStartEvent(sessioncontext, getAccount((EventContext) sessioncontext), virtualfile))
                .dispatch();
            // The transfer starts only after FileUploadStartEvent dispatches without throwing.
            // TransferListener2 gets false as its last argument here and in process, and true only
            // in onTransfer.
            resultobject.startWriting(outputstream, new TransferListener2(sessioncontext,
                getAccount((EventContext) sessioncontext), virtualfile, resultobject, false));
            return;
        }
        catch(InetException2 inetexception)
        {
            sendLocalizedMessage(sessioncontext, 530);
            return;
        }
        catch(PermissionException permissionexception)
        {
            sendLocalizedMessage(sessioncontext, 552);
            return;
        }
        catch(HandleException handleexception)
        {
        }
        catch(Throwable throwable)
        {
            sendLocalizedMessage(sessioncontext, 450);
            return;
        }
        finally
        {
            // Runs on every exit, including the silent HandleException path, so an offset never
            // carries over to a later command.
            sessioncontext.removeOption(offsetOption);
            singlestringevent.setHandled();
        }
    }

    public void onEvent(OffsetCommand offsetcommand)
    {
        SessionContext sessioncontext = offsetcommand.getContext();
        try
        {
            // The result is unused. The call is made so that an InetException2 from getVfs gives
            // 530 before any offset is stored.
            getVfs((EventContext) sessioncontext);
            sessioncontext.setOption(offsetOption, new Long(offsetcommand.getOffset()));
            // 350 is sent only after the offset has been stored.
            sendLocalizedMessage(sessioncontext, 350);
        }
        catch(InetException2 inetexception)
        {
            sendLocalizedMessage(sessioncontext, 530);
            return;
        }
        finally
        {
            // Other exceptions are not caught here and propagate, but the command is still marked
            // handled.
            offsetcommand.setHandled();
        }
    }

    public void onChannelEvent(ValidatedTaskEvent validatedtaskevent)
    {
        SessionContext sessioncontext = validatedtaskevent.getContext();
        try
        {
            // This handler opens an input stream on the file, unlike the others, and runs
            // checkUploadAccess instead of checkDownloadAccess.
            VirtualFile virtualfile = getVfs((EventContext) sessioncontext).getChild(validatedtaskevent.getValue());
            checkUploadAccess(sessioncontext, virtualfile);
            checkAccess(sessioncontext, virtualfile);
            // With no option set, reading starts at 0. After onEvent with offset 1024, it starts
            // at position 1024. A value of another type fails the cast and falls to the Throwable
            // branch, giving 450.
            Long long1 = (Long)sessioncontext.getOption(offsetOption);
            InputStream inputstream = virtualfile.getInputStream(long1 != null ? long1.longValue()
                : 0L);
            ResultObject resultobject = createSession(sessioncontext);
            (new FileDownloadStartEvent(sessioncontext, getAccount((EventContext) sessioncontext), virtualfile))
                .dispatch();
            resultobject.startReading(inputstream, new FtpTransferListener(sessioncontext,
                getAccount((EventContext) sessioncontext), virtualfile, resultobject));
            return;
        }
        catch(InetException2 inetexception)
        {
            sendLocalizedMessage(sessioncontext, 530);
            return;
        }
        catch(PermissionException permissionexception)
        {
            sendLocalizedMessage(sessioncontext, 552);
            return;
        }
        catch(HandleException handleexception)
        {
        }
        catch(Throwable throwable)
        {
            sendLocalizedMessage(sessioncontext, 450);
            return;
        }
        finally
        {
            sessioncontext.removeOption(offsetOption);
            validatedtaskevent.setHandled();
        }
    }

    public void process(NamedStringMessage namedstringmessage)
    {
        SessionContext sessioncontext = namedstringmessage.getContext();
        try
        {
            VirtualFile virtualfile = getVfs((EventContext) sessioncontext).getChild(namedstringmessage.getValue());
            checkDownloadAccess(sessioncontext, virtualfile);
            checkAccess(sessioncontext, virtualfile);
            // The steps match handleFileList, except that writing starts at the stored offset, or
            // at 0 when none is set.
            Long long1 = (Long)sessioncontext.getOption(offsetOption);
            OutputStream outputstream = virtualfile.getOutputStream(long1 != null ? long1
                .longValue() : 0L);
            ResultObject resultobject = createSession(sessioncontext);
            (new FileUploadStartEvent(sessioncontext, getAccount((EventContext) sessioncontext), virtualfile))
                .dispatch();
            resultobject.startWriting(outputstream, new TransferListener2(sessioncontext,
                getAccount((EventContext) sessioncontext), virtualfile, resultobject, false));
            return;
        }
        catch(InetException2 inetexception)
        {
            sendLocalizedMessage(sessioncontext, 530);
            return;
        }
        catch(PermissionException permissionexception)
        {
            sendLocalizedMessage(sessioncontext, 552);
            return;
        }
        catch(HandleException handleexception)
        {
        }
        catch(Throwable throwable)
        {
            sendLocalizedMessage(sessioncontext, 450);
            return;
        }
        finally
        {
            sessioncontext.removeOption(offsetOption);
            namedstringmessage.setHandled();
        }
    }

    public void onTransfer(NamedTextEvent namedtextevent)
    {
        SessionContext sessioncontext = namedtextevent.getContext();
        try
        {
            // The target is a new file that createUniqueFile, given the event text, makes in the
            // parent of the current VFS location. It is written from position 0.
            VirtualFile virtualfile = getVfs((EventContext) sessioncontext).getParent().createUniqueFile(namedtextevent
                .getText());
            checkDownloadAccess(sessioncontext, virtualfile);
            checkAccess(sessioncontext, virtualfile);
            OutputStream outputstream = virtualfile.getOutputStream(0L);
            ResultObject resultobject = createSession(sessioncontext);
            (new FileUploadStartEvent(sessioncontext, getAccount((EventContext) sessioncontext), virtualfile))
                .dispatch();
            resultobject.startWriting(outputstream, new TransferListener2(sessioncontext,
                getAccount((EventContext) sessioncontext), virtualfile, resultobject, true));
            return;
        }
        catch(InetException2 inetexception)
        {
            sendLocalizedMessage(sessioncontext, 530);
            return;
        }
        catch(PermissionException permissionexception)
        {
            sendLocalizedMessage(sessioncontext, 552);
            return;
        }
        catch(HandleException handleexception)
        {
        }
        catch(Throwable throwable)
        {
            sendLocalizedMessage(sessioncontext, 450);
            return;
        }
        finally
        {
            sessioncontext.removeOption(offsetOption);
            namedtextevent.setHandled();
        }
    }

    public void handleResponse(NoParameterCommand noParameterCommand)
    {
        SessionContext sessioncontext = noParameterCommand.getContext();
        // Only clears a pending offset. It sends no reply and does not mark the command handled.
        sessioncontext.removeOption(offsetOption);
    }

    protected void installCodecs(SessionContext sessioncontext)
    {
        addListeners(sessioncontext, codecs);
    }

    protected void bindServices(SessionContext sessioncontext)
    {
        // The binding order differs from the strings table: first uses strings[5], second
        // strings[0] and sixth strings[1]. Each lookup is cached in its static field after the
        // first session.
        sessioncontext.bind(firstHandlerClass == null ? (firstHandlerClass = loadClass(strings[5])) : firstHandlerClass, this);
        sessioncontext.bind(secondHandlerClass == null ? (secondHandlerClass = loadClass(strings[0])) : secondHandlerClass, this);
        sessioncontext.bind(thirdHandlerClass == null ? (thirdHandlerClass = loadClass(strings[2])) : thirdHandlerClass, this);
        sessioncontext.bind(fourthHandlerClass == null ? (fourthHandlerClass = loadClass(strings[3])) : fourthHandlerClass, this);
        sessioncontext.bind(fifthHandlerClass == null ? (fifthHandlerClass = loadClass(strings[4])) : fifthHandlerClass, this);
        sessioncontext.bind(sixthHandlerClass == null ? (sixthHandlerClass = loadClass(strings[1])) : sixthHandlerClass, this);
    }

    /**
     * Dispatches a PermissionChecker for the session's account and the file. A refusal surfaces as
     * PermissionException, which the callers map to 552.
     */
    protected void checkUploadAccess(SessionContext sessioncontext, VirtualFile virtualfile)
        throws PermissionException, InetException2
    {
        (new PermissionChecker(sessioncontext, getAccount((EventContext) sessioncontext),
            virtualfile)).dispatch();
    }

    /**
     * Executes a DeleteEvent for the account and file before every write path. Its
     * PermissionException also leads to 552.
     */
    protected void checkDownloadAccess(SessionContext sessioncontext, VirtualFile virtualfile)
        throws PermissionException, InetException2
    {
        (new DeleteEvent(sessioncontext, getAccount((EventContext) sessioncontext), virtualfile))
            .execute();
    }

    private static char[] toXorChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] = (char)(ac[0] ^ 0x22);
        return ac;
    }

    /**
     * Each character is XORed in place with a key chosen by its index modulo 5, and the result is
     * interned.
     */
    private static String fromXorChars(char ac[])
    {
        char ac1[] = ac;
        int i = ac1.length;
        for(int j = 0; j < i; j++)
            ac1[j] = (char)(ac1[j] ^ switch (j % 5) {
                case 0 -> 102;
                case 1 -> 73;
                case 2 -> 51;
                case 3 -> 19;
                default -> 34;
            });
        return (new String(ac1)).intern();
    }

    /**
     * Static initializers run in textual order, so this block runs after the strings block. Class
     * initialization finishes before any instance can call installCodecs, so codecs is always set
     * by then.
     */
    static
    {
        codecs = (new CommandCodec[] {
            new NameMessageCodec(), new LongCommandCodec(), new StringReplyCodec(), new NamedStringCodec(), new StringCodec()
        });
    }
}
