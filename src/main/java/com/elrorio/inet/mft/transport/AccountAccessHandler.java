/*
 * Resolves a login into an account, its optional group and a MountTable of the files they may
 * reach. handle(ContextEvent2) binds this instance on the client context under a class named in
 * the string table, after which handle(LoginEvent) runs for each login. That method fetches the
 * account through a fired AccountEvent, rejects missing, disabled or expired accounts, and fetches
 * the group by name. It then merges account and group descriptors, with the account winning on
 * equal paths, and turns each descriptor into a local or remote file. Failures are logged and
 * reported on the event, not thrown.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.GroupLookupRequest;
import com.elrorio.inet.mft.datastore.AccountEvent;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.InvalidFileException;
import com.elrorio.inet.vfs.MissingFileException;
import com.elrorio.inet.vfs.MountTable;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileException;
import com.elrorio.inet.vfs.PathUtil;
import com.elrorio.inet.vfs.LoginHandler;
import com.elrorio.inet.vfs.LoginEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFolder;
import com.elrorio.util.Assert;
import com.elrorio.util.StringFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountAccessHandler implements SessionEventHandler, LoginHandler {

    /**
     * Shared zero-length array returned when there is no group, so the merge loop simply runs zero
     * times instead of needing a null check.
     */
    private static final VirtualFileDescriptor[] emptyDescriptors = new VirtualFileDescriptor[0];
    private final Domain session;
    private final Logger logger;

    /**
     * Built once at class load; by use, index 0 names the logger, 1 the class this handler is
     * bound under, 2 the message for a skipped descriptor and 3 the message for a failed login.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    public AccountAccessHandler(Domain session) {

        // The session must be non-null because it feeds every datastore request, the PathFilter
        // and the RemoteFileResolver built per login.
        Assert.notNull(session);
        this.session = session;
        this.logger = Logger.getLogger(STRINGS[0]);
    }

    public void handle(ContextEvent2 event) {

        // A ClassNotFoundException here surfaces as a NoClassDefFoundError from lookupClass, so
        // the bind fails at context setup rather than at first login.
        event.getClient().bind(lookupClass(STRINGS[1]), this);
    }


    public void handle(LoginEvent event) {

        try {
            // The AccountEvent is fired synchronously and its account read back straight away; a
            // null account falls into the rejection just below.
            Account account = new AccountEvent(session, event.getName()).fire().getAccount();

            // Null is tested first so the enabled and expiry checks never run on a missing
            // account; all three cases report the same MissingFileException.
            if (account == null || !account.isEnabled() || account.isExpired()) {
                event.setError(new MissingFileException());
                return;
            }
            Group group = null;

            // The group is looked up only when the account names one; otherwise it stays null and
            // getGroupResources supplies the empty array.
            if (account.getGroupName() != null) {
                group = new GroupLookupRequest(session, account.getGroupName()).fire().getGroup();
            }
            VirtualFolder resource = buildResource(account.getResources(), getGroupResources(group),
                    account.getLogin(), event.getDomain());

            if (resource != null) {
                event.setTarget(account, group, resource);
            }

        } catch (Throwable t) {
            // Any Throwable lands here, including a NullPointerException from a null account
            // resource array in mergeDescriptors, and becomes an InvalidFileException on the
            // event, so login errors never reach the caller.
            logger.log(Level.WARNING, STRINGS[3], t);
            event.setError(new InvalidFileException());
        }
    }

    private VirtualFolder buildResource(VirtualFileDescriptor[] accountDescriptors,
                                        VirtualFileDescriptor[] groupDescriptors, String username, String domain)
            throws VirtualFileException, IOException, StringFilter.ProcessException {

        // Merging comes before building so that a path claimed by the account is never built twice
        // from the group's copy.
        VirtualFileDescriptor[] resources = mergeDescriptors(accountDescriptors,groupDescriptors);
        return new MountTable(buildTransportTargets(resources, username, domain));
    }

    private VirtualFileDescriptor[] getGroupResources(Group group) {
        return  group != null ? group.getResources() : emptyDescriptors;
    }

    private VirtualFile[] buildTransportTargets(VirtualFileDescriptor[] descriptors,
                                                String username, String domain)
            throws VirtualFileException, IOException, StringFilter.ProcessException {

        List<VirtualFile> result = new ArrayList<VirtualFile>();
        // The PathFilter gets the session name and login, so each local descriptor's real path is
        // rewritten per user before its directory is checked or created.
        LocalFileDescriptorFactory localFactory = new LocalFileDescriptorFactory(
                new PathFilter(session.getName(),username));
        RemoteFileResolver remoteResolver = new RemoteFileResolver(session, username, domain);

        for (int i = 0; i < descriptors.length; i++) {
            VirtualFileDescriptor descriptor = descriptors[i];

            try {
                // The local factory is asked first and continue skips the remote resolver; a
                // descriptor that neither accepts is dropped without a log entry.
                if (localFactory.canCreate(descriptor)) {
                    result.add(localFactory.createFile(descriptor));
                    continue;
                }

                if (remoteResolver.canCreate(descriptor)) {
                    result.add(remoteResolver.createFile(descriptor));
                }
            } catch (VirtualFileException e) {
                // A failing descriptor is logged and skipped, so the other mounts still load and
                // the login succeeds with fewer entries.
                logger.log(Level.WARNING, STRINGS[2],  e);
            }
        }
        return result.toArray(new VirtualFile[result.size()]);
    }

    private VirtualFileDescriptor[] mergeDescriptors(VirtualFileDescriptor[] accountDescriptors,
                                                     VirtualFileDescriptor[] groupDescriptors) {

        // Account entries are copied in first, so they win on equal paths; for account [/data] and
        // group [/data, /shared] the result is [account /data, group /shared].
        java.util.List<VirtualFileDescriptor> list = new ArrayList<VirtualFileDescriptor>(Arrays.asList(accountDescriptors));

        for (int i = 0; i < groupDescriptors.length; i++) {
            VirtualFileDescriptor descriptor = groupDescriptors[i];

            // The check runs against the growing list, so a path repeated inside the group array
            // is also added only once.
            if (!containsPath(list, descriptor)) {
                list.add(descriptor);
            }
        }
        return list.toArray(new VirtualFileDescriptor[list.size()]);
    }

    private boolean containsPath(List list, VirtualFileDescriptor descriptor) {

        // Both paths are resolved against PathUtil.rootPath() before the equals test, so the
        // comparison uses resolved forms rather than the raw descriptor strings.
        String path1 = PathUtil.resolve(PathUtil.rootPath(), descriptor.getPath());

        for (int i = 0, length = list.size(); i < length; i++) {
            VirtualFileDescriptor current = (VirtualFileDescriptor) list.get(i);
            String path2 = PathUtil.resolve(PathUtil.rootPath(), current.getPath());

            if (path2.equals(path1)) {
                return true;
            }
        }
        return false;
    }

    static Class lookupClass(String name) {

        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The checked exception is wrapped in an unchecked error that keeps it as the cause,
            // so callers need no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String text) {

        char[] chars = text.toCharArray();
        // Only a one-character input gets this extra XOR; empty and longer inputs pass through
        // unchanged to decode.
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    // reverses the rotating xor applied to the string table
    private static String decode(char[] chars) {

        // The key cycles with index mod 5, so positions 0, 5 and 10 share one key and 1, 6 and 11
        // the next; the array is changed in place and the result interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
