/*
 * Carries out file-system commands against the session's virtual folder: changing and reporting
 * the working directory, creating and removing directories, deleting and renaming files, reading
 * or setting modification times, and returning a file's length, a range checksum or a range's
 * bytes in hex. handle is the entry point: it registers the shared codec array and binds this
 * instance under nineteen classes named in the messages table. The working handlers resolve a
 * target with getVfs and getChild, run a permission check, act, reply with a numeric code,
 * sometimes dispatch a follow-up event and mark the event handled in a finally block. Renaming
 * takes two steps that share state through the pendingRenameKey session option.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.inet.vfs.AccountSettingEvent;
import com.elrorio.inet.vfs.CopyCommand;
import com.elrorio.inet.vfs.DeleteCommand;
import com.elrorio.inet.vfs.ModifyCheckCommand;
import com.elrorio.inet.vfs.PathUtil;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFolder;
import com.elrorio.inet.vfs.WritePermissionRequest;
import com.elrorio.util.HexFormat;
import com.elrorio.util.IOTools;

import java.io.InputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This is an event handler that processes commands for manipulation
 * against the Virtual File System.
 */
public class VfsCommandHandler extends CommandSupport
        implements SessionEventHandler, ResponseHandler4,
        ReplyHandler2, ListCommandEventHandler, ResponseEventHandler2,
        ArgHandler, TransferHandler3, NoticeEventHandler,
        DataListener, TransferHandler2, ProgressEventHandler,
        RequestHandler, JobEventHandler,
        CommandReceiver, ConnectionHandler, ResultEventHandler2,
        ConnectionListener, ClientEventHandler4, ErrorEventHandler2,
        ClientEventHandler3 {

    /**
     * handle(StringEvent) stores the rename source under this key, and handle5 reads it and
     * removes it in its finally block, so a stored source serves one rename attempt.
     */
    protected static final String pendingRenameKey =
            decode(toChars(""));

    /**
     * Entries 0 and 1 are SimpleDateFormat patterns, 2 and 4 are MessageFormat templates, 3 is the
     * fixed argument given to handle7, and 5 through 23 are the class names bound in bindClasses.
     */
    private static final String[] messages;
    /**
     * The same codec instances are registered with every session by registerHandlers.
     */
    protected static final CommandCodec[] handlers;

    static {

        // Filled in a local array and assigned at the end, so the final field is set once, with
        // all 24 entries in place.
        String[] tmp = new String[24];
        tmp[0] = decode(toChars(""));
        tmp[1] = decode(toChars(""));
        tmp[2] = decode(toChars(""));
        tmp[3] = decode(toChars(""));
        tmp[4] = decode(toChars(""));
        tmp[5] = decode(toChars(""));
        tmp[6] = decode(toChars(""));
        tmp[7] = decode(toChars(""));
        tmp[8] = decode(toChars(""));
        tmp[9] = decode(toChars(""));
        tmp[10] = decode(toChars(""));
        tmp[11] = decode(toChars(""));
        tmp[12] = decode(toChars(""));
        tmp[13] = decode(toChars(""));
        tmp[14] = decode(toChars(""));
        tmp[15] = decode(toChars(""));
        tmp[16] = decode(toChars(""));
        tmp[17] = decode(toChars(""));
        tmp[18] = decode(toChars(""));
        tmp[19] = decode(toChars(""));
        tmp[20] = decode(toChars(""));
        tmp[21] = decode(toChars(""));
        tmp[22] = decode(toChars(""));
        tmp[23] = decode(toChars(""));
        messages = tmp;

        // Nineteen codecs, all added by addListeners in registerHandlers.
        handlers = new CommandCodec[]{
                new LongMessageCodec(),
                new ParameterizedCodec(),
                new FlagCommandCodec(),
                new StringMessageCodec2(),
                new StringRequestCodec(),
                new NamedStringCodec2(),
                new EmptyMessageCodec(),
                new EmptyCodec(),
                new StringCodec2(),
                new StringMessageCodec(),
                new StringMessageCodec3(),
                new PlainSerializer(),
                new TextMessageCodec3(),
                new TaggedDateCodec(),
                new DateStampCodec(),
                new TimestampCodec2(),
                new StringSerializer2(),
                new RangeCommandCodec(),
                new TransferInfoCodec()
        };
    }

    /**
     * Called by the base client. This will bind this instance
     * to the appropriate handlers.  Once it is bound it will receive
     * events for FTP session commands.
     */
    public void handle(ContextEvent2 event) {
        SessionContext session = event.getClient();
        // Codecs are registered before the bindings. If a class lookup then fails in bindClasses,
        // the codecs are already on the session.
        registerHandlers(session);
        bindClasses(session);
    }

    public void handle8(TimeoutEvent event) {
        SessionContext session = event.getSession();

        try {
            // Called only to check that the session has a virtual folder; success replies 202 and
            // InetException2 replies 530.
            getVfs(session);

            sendLocalizedMessage(session, 202);
        } catch (InetException2 ioe) {
            sendLocalizedMessage(session, 530);
        } finally {
            // Runs even when an exception other than InetException2 escapes, which this method
            // does not catch.
            event.setHandled();
        }

    }

    /**
     * Delegates to the change directory handler with a fixed argument.
     */
    public void visit(NamedCommand event) {
        SessionContext session = event.getSession();
        // handle7 catches every Throwable, so control always comes back here and this event is
        // then marked handled.
        handle7(new NamedEvent2(session, messages[3]));
        event.setHandled();
    }

    /**
     * Delegates to the change directory handler with a fixed argument.
     */
    public void onListCommand(ListCommand event) {
        SessionContext session = event.getSession();
        // Same delegation as visit(NamedCommand), with the same fixed messages[3] argument.
        handle7(new NamedEvent2(session, messages[3]));
        event.setHandled();
    }

    /**
     * Called when the client sends us an event with a filename.
     * This is used to change directories.
     */
    public void handle7(NamedEvent2 event) {
        SessionContext session = event.getSession();

        try {
            // Called before the folder is read, so the change is carried out only after
            // waitForTask returns.
            waitForTask(session);
            VirtualFolder vfs = getVfs(session);

            // Read before addChild runs; onNotice reports this same getParent value as the working
            // directory.
            VirtualFile parent = vfs.getParent();
            VirtualFile dir = vfs.getChild(event.getArgument());

            // A refusal raises SecurityException, which reaches the Throwable catch and replies
            // 550 rather than 530.
            checkReadAccess(vfs, dir);
            vfs.addChild(dir);

            sendLocalizedMessage(session, 250);

            // Dispatched only after the change and its 250 reply, with the earlier parent and the
            // new directory.
            new CopyCommand(
                    session,
                    getAccount(session),
                    parent,
                    dir,
                    true).dispatch();
        } catch (InetException2 ioe) {
            sendLocalizedMessage(session, 530);
        } catch (Throwable t) {
            sendLocalizedMessage(session, 550);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Create a directory in the FTP session.
     */
    public void handle6(NamedEvent event) {

        SessionContext session = event.getSession();
        try {

            // The raw argument is resolved relative to the session's folder by getChild.
            String arg = event.getValue();
            VirtualFolder vfs = getVfs(session);

            VirtualFile dir = vfs.getChild(arg);

            // The write permission check must succeed before createDirectory runs; a refusal other
            // than InetException2 ends in 550.
            new WritePermissionRequest(session, getAccount(session), dir).execute();
            dir.createDirectory();

            String cwd = dir.getRawPath() + "";
            // Reply 257 carries the new directory's raw path.
            sendMessage(
                    session,
                    257,
                    "" + cwd + "");

            // Dispatched only after the directory exists and the 257 reply has been sent.
            new com.elrorio.inet.vfs.DirectoryCreatedEvent(
                    session,
                    getAccount(session),
                    dir, true)
                    .dispatch();
        } catch (InetException2 ioe) {
            sendLocalizedMessage(session, 530);
        } catch (Throwable t) {
            sendLocalizedMessage(session, 550);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Delegates to the directory creation handler.
     */
    public void handleTransfer(TextEvent2 event) {
        SessionContext session = event.getSession();
        // The event's text becomes the NamedEvent value; handle6 catches every Throwable, so
        // setHandled below is reached.
        handle6(new NamedEvent(session, event.getText()));
        event.setHandled();
    }

    /**
     * Sends the current working directory back to the client.
     */
    public void onNotice(ShellRequest event) {

        SessionContext session = event.getSession();

        try {
            VirtualFolder vfs = getVfs(session);
            // The folder's parent is what this handler reports as the working directory.
            VirtualFile wd = vfs.getParent();

            String cwd = wd.getRawPath();
            sendMessage(
                    session,
                    257,
                    "" + cwd + "" + "");
        } catch (InetException2 ioe) {
            // Only InetException2 is caught; any other exception propagates after the finally
            // block marks the event handled.
            sendLocalizedMessage(session, 530);
        } finally {
            event.setHandled();
        }

    }

    /**
     * Delegates to the working directory handler.
     */
    public void visit(ConnectEvent event) {
        SessionContext session = event.getSession();
        // onNotice catches only InetException2, so an unchecked exception from it skips the
        // setHandled that follows.
        onNotice(new ShellRequest(session));
        event.setHandled();
    }

    /**
     * Removes a directory.
     */
    public void onTransfer(ArgumentEvent event) {

        SessionContext session = event.getSession();

        try {

            VirtualFolder vfs = getVfs(session);
            VirtualFile file = vfs.getChild(event.getValue());

            // A path that is not a directory gets 550 without any permission check.
            if (file.isDirectory()) {
                // Rejects the current directory and any child of the folder, and also runs the
                // write check.
                checkRemoveDirAccess(session, file, vfs);

                file.delete(false);
                sendLocalizedMessage(session, 250);

                // Sent only after deletion and the 250 reply. The first boolean is true here and
                // false in process, matching the directory branch.
                new DeleteCommand(
                        session,
                        getAccount(session),
                        file,
                        true,
                        true).dispatch();
            } else {
                sendLocalizedMessage(session, 550);
            }
        } catch (InetException2 ioe) {
            sendLocalizedMessage(session, 530);
        } catch (Throwable t) {
            sendLocalizedMessage(session, 550);
        } finally {
            event.setHandled();
        }

    }

    /**
     * Delegates to the directory removal handler.
     */
    public void onProgress(SubsystemRequest event) {
        SessionContext session = event.getSession();
        // The event's command text is used as the directory argument.
        onTransfer(new ArgumentEvent(session, event.getCommand()));
        event.setHandled();
    }

    /**
     * Deletes a file.
     */
    public void process(ParameterizedCommand2 event) {

        SessionContext session = event.getSession();

        try {

            VirtualFolder vfs = getVfs(session);
            VirtualFile file = vfs.getChild(event.getValue());

            // The reverse of onTransfer: only non-directories are deleted here, and a directory
            // gets 550.
            if (!file.isDirectory()) {
                // The delete check is the write permission request from checkDeleteAccess.
                checkDeleteAccess(session, file);

                file.delete(false);
                sendLocalizedMessage(session, 250);

                new DeleteCommand(
                        session,
                        getAccount(session),
                        file,
                        false,
                        true).dispatch();
            } else {
                sendLocalizedMessage(session, 550);
            }

        } catch (InetException2 ioe) {
            sendLocalizedMessage(session, 530);
        } catch (Throwable t) {
            sendLocalizedMessage(session, 550);
        } finally {
            event.setHandled();
        }

    }

    /**
     * Remembers the file that is to be renamed.
     */
    public void handle(StringEvent event) {

        SessionContext session = event.getSession();

        try {
            VirtualFolder vfs = getVfs(session);
            VirtualFile file = vfs.getChild(event.getValue());

            // A null lookup throws a plain Exception that lands in the Throwable catch, so nothing
            // is stored and the reply is 550.
            if (file != null) {
                // Overwrites any earlier pending source for this session; reply 350 prompts for
                // the target name.
                session.setOption(pendingRenameKey, file);
                sendLocalizedMessage(session, 350);
            } else {
                throw new Exception();
            }
        } catch (InetException2 ioe) {
            sendLocalizedMessage(session, 530);
        } catch (Throwable t) {
            sendLocalizedMessage(session, 550);
        } finally {
            event.setHandled();
        }

    }

    /**
     * Renames the remembered file to the given name.
     */
    public void handle5(ValidStringEvent event) {

        SessionContext session = event.getSession();

        try {
            VirtualFolder vfs = getVfs(session);
            // If the option holds a non-VirtualFile, the cast fails and the reply is 553.
            VirtualFile from = (VirtualFile)
                    session.getOption(pendingRenameKey);
            VirtualFile to = vfs.getChild(event.getValue());

            // With no pending source the reply is 503 and no file is touched.
            if (from != null) {
                // Any refusal that is not InetException2, including SecurityException, ends in 553
                // rather than 550.
                checkRenameAccess(session, from, to, vfs);

                from.rename(to);
                sendLocalizedMessage(session, 250);

                new com.elrorio.inet.vfs.CreateEvent(
                        session,
                        getAccount(session),
                        from,
                        to,
                        true).dispatch();
            } else {
                sendLocalizedMessage(session, 503);
            }
        } catch (InetException2 ioe) {
            sendLocalizedMessage(session, 530);
        } catch (Throwable t) {
            sendLocalizedMessage(session, 553);
        } finally {
            // Cleared on every path, including 503 and failures, so each new rename has to start
            // again with handle(StringEvent).
            session.removeOption(pendingRenameKey);
            event.setHandled();
        }

    }

    /**
     * Sets the modification time of a file when a date is given,
     * otherwise replies with it.
     */
    public void handleConnection(DatedNamedEvent event) {
        SessionContext session = event.getSession();

        try {
            VirtualFolder vfs = getVfs(session);
            VirtualFile file = vfs.getChild(event.getText());
            Date arg = event.getDate();

            // With a date the handler sets the time; without one it reports the time of an
            // existing file or replies 550.
            if (arg != null) {
                // This branch checks modify permission but does not check that the file exists.
                checkModifyAccess(session, file);

                file.setModificationTime(arg.getTime());
                sendLocalizedMessage(session, 200);
            } else if (file.exists()) {
                long time = file.getModificationTime();
                // The pattern depends on whether the time has a millisecond remainder: 5000 % 1000
                // == 0 selects messages[0], and 5123 selects messages[1].
                String pattern = time % 1000 == 0 ? messages[0] : messages[1];

                // A new formatter is built on every call, using the JVM's default locale and time
                // zone.
                SimpleDateFormat format = new SimpleDateFormat(pattern);

                String result = format.format(new Date(time));
                sendMessage(session, 213, result);
            } else {
                sendLocalizedMessage(session, 550);
            }
        } catch (InetException2 ioe) {
            sendLocalizedMessage(session, 530);
        } catch (Throwable t) {
            sendLocalizedMessage(session, 550);
        } finally {
            event.setHandled();
        }

    }

    /**
     * Sets the modification time of an existing file.
     */
    public void onResult(TimestampedEvent event) {
        SessionContext session = event.getSession();

        try {
            VirtualFolder vfs = getVfs(session);
            VirtualFile file = vfs.getChild(event.getLabel());
            Date arg = event.getDate();

            // Unlike handleConnection, this handler requires the file to exist before it checks
            // permission or changes anything.
            if (file.exists()) {
                checkModifyAccess(session, file);

                // arg is used without a null check; a null date reaches the Throwable catch and
                // replies 550.
                file.setModificationTime(arg.getTime());
                // Template messages[2] receives the event's formatted date as argument 0 and the
                // file's raw path as argument 1.
                sendMessage(
                        session,
                        213,
                        new MessageFormat(messages[2]).format(
                                new Object[]{event.formatDate(),
                                        file.getRawPath()}));
            } else {
                sendLocalizedMessage(session, 550);
            }
        } catch (InetException2 ioe) {
            sendLocalizedMessage(session, 530);
        } catch (Throwable t) {
            sendLocalizedMessage(session, 550);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Sets the modification time of an existing file.
     */
    public void handleSetModificationTimeAlt(DateParameter event) {
        SessionContext session = event.getSession();

        try {
            VirtualFolder vfs = getVfs(session);
            VirtualFile file = vfs.getChild(event.getLabel());
            Date arg = event.getDate();

            // Follows the same steps as onResult, except that the reply uses the messages[4]
            // template.
            if (file.exists()) {
                checkModifyAccess(session, file);

                file.setModificationTime(arg.getTime());
                sendMessage(
                        session,
                        213,
                        new MessageFormat(messages[4]).format(
                                new Object[]{event.formatDate(),
                                        file.getRawPath()}));
            } else {
                sendLocalizedMessage(session, 550);
            }
        } catch (InetException2 ioe) {
            sendLocalizedMessage(session, 530);
        } catch (Throwable t) {
            sendLocalizedMessage(session, 550);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Replies with the length of a file.
     */
    public void onEvent(ValueRequestEvent event) {
        SessionContext session = event.getSession();

        try {
            VirtualFolder vfs = getVfs(session);
            VirtualFile file = vfs.getChild(event.getValue());

            // A missing file throws a plain Exception, which the Throwable catch turns into 550.
            if (file.exists()) {
                // The length is sent in decimal, for example 1024 becomes "1024".
                sendMessage(
                        session,
                        213,
                        Long.toString(file.getLength()));
            } else {
                throw new Exception();
            }

        } catch (InetException2 ioe) {
            sendLocalizedMessage(session, 530);
        } catch (Throwable t) {
            sendLocalizedMessage(session, 550);
        } finally {
            event.setHandled();
        }

    }

    /**
     * Replies with the checksum of a range of a file.
     */
    public void process(RangeCommand2 event) {

        SessionContext session = event.getSession();

        try {
            VirtualFolder vfs = getVfs(session);
            VirtualFile file = vfs.getChild(event.getLabel());

            // The read permission request must pass before any bytes are opened.
            checkListAccess(session, file);

            Long min = event.getMin();
            Long max = event.getMax();

            // With no min the stream starts at offset 0.
            InputStream in =
                    file.getInputStream(min != null ? min.longValue() : 0);

            try {
                // max is passed unchanged as len: min=100 and max=50 give getInputStream(100) and
                // a len of 50, and no max gives Long.MAX_VALUE.
                long len = Long.MAX_VALUE;

                if (max != null) {
                    len = max.longValue();
                }

                long result = StreamUtil.checksum(in, len);
                // The checksum is sent in lowercase hex without leading zeros, for example 255
                // becomes "ff".
                sendMessage(session, 250, Long.toHexString(result));
            } finally {
                // The stream is closed even when the checksum fails; that failure then replies
                // 450.
                IOTools.close(in);
            }

        } catch (InetException2 ioe) {
            sendLocalizedMessage(session, 530);
        } catch (Throwable t) {
            // Every failure that is not InetException2, including permission refusal, replies 450
            // here rather than 550.
            sendLocalizedMessage(session, 450);
        } finally {
            event.setHandled();
        }

    }

    /**
     * Replies with the hex form of the bytes computed over a range of a file.
     */
    public void handle4(NamedRangeCommand event) {

        SessionContext session = event.getSession();

        try {
            VirtualFolder vfs = getVfs(session);
            VirtualFile file = vfs.getChild(event.getText());

            checkListAccess(session, file);

            Long min = event.getMin();
            Long max = event.getMax();

            InputStream in =
                    file.getInputStream(min != null ? min.longValue() : 0);

            try {
                long len = Long.MAX_VALUE;

                if (max != null) {
                    len = max.longValue();
                }

                // All bytes up to len are collected into one array before formatting; with no max,
                // len is Long.MAX_VALUE.
                byte[] result = StreamUtil.readBytes(in, len);
                sendMessage(
                        session,
                        250,
                        HexFormat.formatData(result, ""));
            } finally {
                // The stream is closed before the outer catch picks the reply code.
                IOTools.close(in);
            }
        } catch (InetException2 ioe) {
            sendLocalizedMessage(session, 530);
        } catch (Throwable t) {
            sendLocalizedMessage(session, 450);
        } finally {
            event.setHandled();
        }

    }

    protected void registerHandlers(SessionContext session) {
        // Adds the static codec array shared by all instances.
        addListeners(session, handlers);
    }

    protected void bindClasses(SessionContext session) {
        // The binding order follows the boundClass numbering, not the messages index. Each class
        // is looked up once per class loader and cached, and a failed lookup stops the bindings
        // that follow.
        session.bind(
                boundClass1 == null ?
                        (boundClass1 = loadClass(messages[12])) : boundClass1,
                this);
        session.bind(
                boundClass2 == null ?
                        (boundClass2 = loadClass(messages[10])) : boundClass2,
                this);
        session.bind(
                boundClass3 == null ?
                        (boundClass3 = loadClass(messages[22])) : boundClass3,
                this);
        session.bind(
                boundClass4 == null ?
                        (boundClass4 = loadClass(messages[23])) : boundClass4,
                this);
        session.bind(
                boundClass5 == null ?
                        (boundClass5 = loadClass(messages[14])) : boundClass5,
                this);
        session.bind(
                boundClass6 == null ?
                        (boundClass6 = loadClass(messages[15])) : boundClass6,
                this);
        session.bind(
                boundClass7 == null ?
                        (boundClass7 = loadClass(messages[16])) : boundClass7,
                this);
        session.bind(
                boundClass8 == null ?
                        (boundClass8 = loadClass(messages[11])) : boundClass8,
                this);
        session.bind(
                boundClass9 == null ?
                        (boundClass9 = loadClass(messages[9])) : boundClass9,
                this);
        session.bind(
                boundClass10 == null ?
                        (boundClass10 = loadClass(messages[8])) : boundClass10,
                this);
        session.bind(
                boundClass11 == null ?
                        (boundClass11 = loadClass(messages[21])) : boundClass11,
                this);
        session.bind(
                boundClass12 == null ?
                        (boundClass12 = loadClass(messages[5])) : boundClass12,
                this);
        session.bind(
                boundClass13 == null ?
                        (boundClass13 = loadClass(messages[7])) : boundClass13,
                this);
        session.bind(
                boundClass14 == null ?
                        (boundClass14 = loadClass(messages[13])) : boundClass14,
                this);
        session.bind(
                boundClass15 == null ?
                        (boundClass15 = loadClass(messages[18])) : boundClass15,
                this);
        session.bind(
                boundClass16 == null ?
                        (boundClass16 = loadClass(messages[20])) : boundClass16,
                this);
        session.bind(
                boundClass17 == null ?
                        (boundClass17 = loadClass(messages[17])) : boundClass17,
                this);
        session.bind(
                boundClass18 == null ?
                        (boundClass18 = loadClass(messages[6])) : boundClass18,
                this);
        session.bind(
                boundClass19 == null ?
                        (boundClass19 = loadClass(messages[19])) : boundClass19,
                this);
    }

    /**
     * Verifies that the parent of the target directory allows browsing
     * its subdirectories.
     */
    protected void checkReadAccess(VirtualFolder vfs, VirtualFile child) {
        // The parent path is computed from the child's raw path and resolved through the same
        // folder.
        String parent = PathUtil.getParent(child.getRawPath());

        VirtualFile parentDir = vfs.getChild(parent);

        // Refuses only when the parent resolves, is a different path from the child and disallows
        // subdirectory browsing; a null parent or a child with the same path passes.
        if ((parentDir != null)
                && (!parentDir.isSamePath(child))
                && !parentDir.getAccessPermissionsCopy()
                .isSubdirectoriesBrowsingAllowed()) {
            // Unchecked, so callers turn it into 550 through their Throwable catch.
            throw new SecurityException();
        }
    }

    /**
     * Verifies that the session "account" has privileges to write to the
     * given file.
     */
    protected void checkDeleteAccess(SessionContext session, VirtualFile file)
            throws com.elrorio.util.event.PermissionException, InetException2 {
        // execute is where a refusal is raised; the method returns normally when writing is
        // allowed.
        new WritePermissionRequest(
                session,
                getAccount(session),
                file).execute();
    }

    /**
     * Verifies that the session "account" may delete the given directory.
     * The current directory and the children of the folder are refused.
     */
    protected void checkRemoveDirAccess(
            SessionContext session,
            VirtualFile dir,
            VirtualFolder vfs)
            throws com.elrorio.util.event.PermissionException, InetException2 {

        // The permission check runs first, so a permission refusal surfaces before the structural
        // checks.
        checkDeleteAccess(session, dir);

        // Refuses the folder's current parent path and any path matching one of its children.
        if (vfs.getParent().isSamePath(dir)
                || isAncestorOwned(dir, vfs)) {
            throw new SecurityException();
        }
    }

    /**
     * Tests whether the given file matches one of the folder's children.
     */
    protected boolean isAncestorOwned(VirtualFile dir, VirtualFolder vfs) {
        boolean result = false;
        // Linear scan that stops at the first isSamePath match; an empty array gives false.
        VirtualFile[] children = vfs.getChildren();
        for (int i = 0; i < children.length; ++i) {
            if (children[i].isSamePath(dir)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Checks the session "account" privileges on the given directory.
     */
    protected void checkListAccess(SessionContext session, VirtualFile dir)
            throws com.elrorio.util.event.PermissionException, InetException2 {
        new com.elrorio.inet.vfs.ReadPermissionRequest(
                session,
                getAccount(session),
                dir)
                .execute();
    }

    /**
     * Verifies that the from file can be renamed to the to file and
     * that it is not one of the folder's children.
     */
    protected void checkRenameAccess(
            SessionContext session,
            VirtualFile from,
            VirtualFile to,
            VirtualFolder vfs)
            throws com.elrorio.util.event.PermissionException, InetException2 {
        // execute raises the refusal if the session's account may not rename from to to.
        new AccountSettingEvent(
                session,
                getAccount(session),
                from,
                to)
                .execute();

        // Even with permission granted, a source that matches one of the folder's children is
        // refused.
        if (isAncestorOwned(from, vfs)) {
            throw new SecurityException();
        }
    }

    /**
     * Verifies that the attributes of a file may be modified.
     */
    protected void checkModifyAccess(SessionContext session, VirtualFile file)
            throws com.elrorio.util.event.PermissionException, InetException2 {
        // execute raises the refusal when the account may not change the file's attributes.
        new ModifyCheckCommand(
                session,
                getAccount(session),
                file)
                .execute();
    }

    /**
     * Each boundClassN starts null and caches the Class loaded for its binding in bindClasses.
     */
    static Class boundClass1;

    static Class boundClass2;

    static Class boundClass3;

    static Class boundClass4;

    static Class boundClass5;

    static Class boundClass6;

    static Class boundClass7;

    static Class boundClass8;

    static Class boundClass9;

    static Class boundClass10;

    static Class boundClass11;

    static Class boundClass12;

    static Class boundClass13;

    static Class boundClass14;

    static Class boundClass15;

    static Class boundClass16;

    static Class boundClass17;

    static Class boundClass18;

    static Class boundClass19;

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            // Wraps the lookup failure as an unchecked error with the original as cause, so handle
            // does not declare it.
            throw (NoClassDefFoundError)
                    new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        // Only a one-character input is changed, by XOR with 0x4f.
        if (cs.length == 1) {
            cs[0] ^= 0x4f;
        }
        return cs;
    }

    /**
     * Restores a string masked with a repeating XOR key.
     */
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            // Key selected by position modulo 5; index 8 gives 8 % 5 = 3, which selects 108.
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 79;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
