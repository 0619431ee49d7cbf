/*
 * Keeps accounts and groups in two in-memory maps, keyed by login and by group name, and answers
 * the lookup, count, list, update, delete and get-or-create events it binds on the shared event
 * context. The constructor prepares the directory, loads both maps from XML files in it, and only
 * then binds. Each mutating handler rewrites the whole matching file from a fresh snapshot and
 * only afterwards marks the request handled and fires an updated or deleted event. All handlers
 * are synchronized on the instance, so map changes and file writes happen under one lock; deleting
 * a group also runs clearGroupName over the account list.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountPersistenceEntry;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupDelegateEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.Serializer;
import com.elrorio.util.serialization.SerializerFactory;
import com.elrorio.util.serialization.xml.XMLSerializer;
import com.elrorio.util.serialization.xml.XMLSerializerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

public final class DataStore extends AbstractAuthenticationModule implements AccountLookupHandler, CountEventHandler,
        AccountsListHandler, AccountUpdateHandler, AccountDeleteRequestHandler, GroupLookupHandler, GroupsListHandler,
        GroupUpdateHandler, GroupDeleteRequestHandler, AccountGetOrCreateHandler {

    private final File directory;
    private final File accountsFile;
    /**
     * Login-keyed account map, touched only by the constructor and by synchronized handlers or the
     * private helpers they call.
     */
    private final MapStore accounts;
    private static final String accountsFileName;
    private final File groupsFile;
    private final MapStore groups;
    private static final String groupsFileName;

    /**
     * One XML serializer factory shared by every instance for both files.
     */
    private static final SerializerFactory serializerFactory;

    static {
        groupsFileName = fromXorChars(toXorChars(""));
        accountsFileName = fromXorChars(toXorChars(""));
        serializerFactory = new XMLSerializerFactory();
        // Registering the persistence delegates during class initialization puts them in place
        // before any constructor loads the files.
        XMLSerializer.registerDelegate(new AccountPersistenceEntry());
        XMLSerializer.registerDelegate(new GroupDelegateEntry());
    }

    /**
     * Order matters: the directory must exist before the file handles are made and read, and
     * events are bound last so no request arrives before both maps are filled. A load failure
     * throws IOException out of the constructor, leaving the instance unbound.
     */
    public DataStore(Domain domain, DirectoryProvider dirProvider) throws IOException {
        super(domain);
        directory = new File(dirProvider.getDirectory());
        ensureDirectory();
        accountsFile = new File(directory, accountsFileName);
        accounts = new HashMapStore();
        loadAccounts();
        groupsFile = new File(directory, groupsFileName);
        groups = new HashMapStore();
        loadGroups();
        logger.log(Level.INFO, new StringBuffer().append(strings[0]).append(context).toString());
        bindEvents();
    }

    public String getDirectoryPath() {
        return directory.getAbsolutePath();
    }

    public void applyDirectory(DirectorySetter directorySetter) {
        directorySetter.setDirectory(directory.getAbsolutePath());
    }

    /**
     * An unknown name leaves the event without an account, so another bound handler may still
     * answer it.
     */
    public synchronized void onAccountLookupRequest(AccountEvent accountEvent) {
        Account account = (Account) accounts.get(accountEvent.getName());
        if (account != null) {
            accountEvent.setAccount(account);
        }
    }

    /**
     * Counts accounts only; groups are not included.
     */
    public synchronized void onCountEventFired(CountEvent countEvent) {
        countEvent.setCount(accounts.size());
    }

    /**
     * Copies the map values into a new Account array so the caller holds a snapshot that later map
     * changes do not alter; arraycopy type-checks each element on the way in.
     */
    public synchronized void onAccountsListEvent(AccountsListEvent listEvent) {
        Object[] objects = accounts.values();
        Account[] list = new Account[objects.length];
        System.arraycopy(objects, 0, list, 0, list.length);
        listEvent.setAccounts(list);
    }

    /**
     * The map entry is replaced before saving, so if saveAccounts throws, the in-memory account
     * stays changed while the file, the handled flag and the updated event do not; the error is
     * only logged, and dispatch then reports the request unhandled unless another handler marks
     * it.
     */
    public synchronized void onAccountUpdateRequest(AccountUpdateRequest event) {
        Account account = event.getAccount();
        accounts.put(account.getLogin(), account);
        try {
            saveAccounts();
            event.setHandled();
            new AccountUpdatedEvent(context, account).fire();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * A login that is not in the map counts as done: the request is marked handled with no save
     * and no deleted event.
     */
    public synchronized void onAccountDeleteRequest(AccountDeleteRequest event) {
        Account account = (Account) accounts.remove(event.getLogin());
        if (account == null) {
            event.setHandled();
            return;
        }
        try {
            saveAccounts();
            event.setHandled();
            new AccountDeletedEvent(context, account).fire();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * An existing account is returned with no save or event; otherwise the event's factory builds
     * one, which is stored, saved and announced before being returned. Any failure is logged and
     * leaves the event unhandled.
     */
    public synchronized void onAccountGetOrCreateRequest(AccountGetOrCreateRequest event) {
        Account account = (Account) accounts.get(event.getLogin());
        try {
            if (account == null) {
                account = event.getFactory().createAccount(
                        context,
                        event.getLogin(),
                        event.getName(),
                        event.getFilter());
                // Keyed by the login of the account the factory returned, not by the requested
                // login.
                accounts.put(account.getLogin(), account);
                saveAccounts();
                new AccountUpdatedEvent(context, account).fire();
            }
            event.setAccount(account);
        } catch (Exception e) {
            logError(e);
        }
    }

    //   group events

    public synchronized void onGroupLookupRequest(GroupLookupRequest event) {
        // An unknown group name leaves the event unanswered, as with account lookup.
        Group group = (Group) groups.get(event.getGroupName());
        if (group != null)
            event.setGroup(group);
    }

    public synchronized void onGroupsListEvent(GroupsListEvent event) {
        Object[] objects = groups.values();
        Group[] list = new Group[objects.length];
        System.arraycopy(objects, 0, list, 0, list.length);
        event.setGroups(list);
    }

    /**
     * Same order as the account update: map first, then file, then the handled flag and the
     * GroupUpdatedEvent.
     */
    public synchronized void onGroupUpdateRequest(GroupUpdateRequest event) {
        Group group = event.getGroup();
        groups.put(group.getName(), group);
        try {
            saveGroups();
            event.setHandled();
            new GroupUpdatedEvent(context, group).fire();
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * An absent group counts as done. Otherwise clearGroupName runs before saveGroups, and each
     * account it clears goes through onAccountUpdateRequest, so the accounts file is rewritten and
     * AccountUpdatedEvents fire even if saving the groups then fails.
     */
    public synchronized void onGroupDeleteRequest(NameEvent event) {
        Group group = (Group) groups.remove(event.getName());
        if (group == null) {
            event.setHandled();
            return;
        }
        clearGroupName(event.getName());
        try {
            saveGroups();
            event.setHandled();
            new GroupDeletedEvent(context, group).fire();
        } catch (Exception e) {
            logError(e);
        }
    }

    public String toString() {
        // Wraps the directory between two entries of the strings table.
        return new StringBuffer().append(strings[12]).append(directory).append(strings[11]).toString();
    }

//   protected methods

    protected synchronized void bindEvents() {
        // After the base bindings, binds this instance to ten event classes named in the strings
        // table; each resolved Class is cached in a static field, so later bind and unbind calls
        // skip Class.forName.
        super.bindEvents();
        context.bind(firstBoundClass == null ? (firstBoundClass = loadClass(strings[2])) : firstBoundClass, this);
        context.bind(secondBoundClass == null ? (secondBoundClass = loadClass(strings[9])) : secondBoundClass, this);
        context.bind(thirdBoundClass == null ? (thirdBoundClass = loadClass(strings[1])) : thirdBoundClass, this);
        context.bind(fourthBoundClass == null ? (fourthBoundClass = loadClass(strings[4])) : fourthBoundClass, this);
        context.bind(fifthBoundClass == null ? (fifthBoundClass = loadClass(strings[7])) : fifthBoundClass, this);

        context.bind(sixthBoundClass == null ? (sixthBoundClass = loadClass(strings[5])) : sixthBoundClass, this);
        context.bind(seventhBoundClass == null ? (seventhBoundClass = loadClass(strings[8])) : seventhBoundClass, this);
        context.bind(eighthBoundClass == null ? (eighthBoundClass = loadClass(strings[10])) : eighthBoundClass, this);
        context.bind(ninthBoundClass == null ? (ninthBoundClass = loadClass(strings[6])) : ninthBoundClass, this);
        context.bind(tenthBoundClass == null ? (tenthBoundClass = loadClass(strings[3])) : tenthBoundClass, this);
    }

    protected synchronized void unbindEvents() {
        // Unbinds the same ten classes bindEvents used, then lets the base class unbind its own,
        // reversing the order of bindEvents.
        context.unbind(firstBoundClass == null ? (firstBoundClass = loadClass(strings[2])) : firstBoundClass, this);
        context.unbind(secondBoundClass == null ? (secondBoundClass = loadClass(strings[9])) : secondBoundClass, this);
        context.unbind(thirdBoundClass == null ? (thirdBoundClass = loadClass(strings[1])) : thirdBoundClass, this);
        context.unbind(fourthBoundClass == null ? (fourthBoundClass = loadClass(strings[4])) : fourthBoundClass, this);
        context.unbind(fifthBoundClass == null ? (fifthBoundClass = loadClass(strings[7])) : fifthBoundClass, this);

        context.unbind(sixthBoundClass == null ? (sixthBoundClass = loadClass(strings[5])) : sixthBoundClass, this);
        context.unbind(seventhBoundClass == null ? (seventhBoundClass = loadClass(strings[8])) : seventhBoundClass, this);
        context.unbind(eighthBoundClass == null ? (eighthBoundClass = loadClass(strings[10])) : eighthBoundClass, this);
        context.unbind(ninthBoundClass == null ? (ninthBoundClass = loadClass(strings[6])) : ninthBoundClass, this);
        context.unbind(tenthBoundClass == null ? (tenthBoundClass = loadClass(strings[3])) : tenthBoundClass, this);

        super.unbindEvents();
    }

//   private methods

    private void ensureDirectory() {
        // A failing mkdirs, or a path that exists but is not a directory, fails an Assert with a
        // message from the strings table.
        if (!directory.exists()) {
            Assert.isTrue(directory.mkdirs(), strings[14]);
            if (!AccountEvent.enabled)
                return;
        }
        Assert.isTrue(directory.isDirectory(), strings[13]);
    }

    /**
     * A missing file leaves the map empty. Any deserialize or cast failure is rethrown as an
     * IOException carrying only the original message, and the stream is closed in every case.
     */
    private void loadAccounts() throws IOException {
        boolean stopEarly = AccountEvent.enabled;
        if (!accountsFile.exists())
            return;
        FileInputStream fis = new FileInputStream(accountsFile);
        try {
            // The file holds one serialized Account array; each element is keyed by its own login,
            // so a later entry with the same login overwrites an earlier one.
            Account[] list = (Account[]) serializerFactory.getDeserializer(fis).deserialize();
            for (int i = 0; i < list.length; i++) {
                accounts.put(list[i].getLogin(), list[i]);
                if (stopEarly)
                    break;
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(fis);
        }
    }

    /**
     * Counterpart of loadAccounts for the groups file, keying each group by its name.
     */
    private void loadGroups() throws IOException {
        boolean stopEarly = AccountEvent.enabled;
        if (!groupsFile.exists())
            return;
        FileInputStream fis = new FileInputStream(groupsFile);
        try {
            Group[] list = (Group[]) serializerFactory.getDeserializer(fis).deserialize();
            for (int i = 0; i < list.length; i++) {
                groups.put(list[i].getName(), list[i]);
                if (stopEarly)
                    break;
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(fis);
        }
    }

    /**
     * Opening the stream truncates the file before anything is written. The snapshot comes from
     * calling onAccountsListEvent directly rather than dispatching, and any serializer failure
     * reaches the calling handler as an IOException, where it is logged.
     */
    private void saveAccounts() throws IOException {
        FileOutputStream fos = new FileOutputStream(accountsFile);
        AccountsListEvent event = new AccountsListEvent(context);
        onAccountsListEvent(event);
        Account[] list = event.getAccounts();
        try {
            Serializer serializer = serializerFactory.getSerializer(fos);
            serializer.serialize(list);
            serializer.close();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(fos);
        }
    }

    /**
     * Same steps as saveAccounts, applied to the group map and file.
     */
    private void saveGroups() throws IOException {
        FileOutputStream fos = new FileOutputStream(groupsFile);
        GroupsListEvent event = new GroupsListEvent(context);
        onGroupsListEvent(event);
        Group[] list = event.getGroups();
        try {
            Serializer serializer = serializerFactory.getSerializer(fos);
            serializer.serialize(list);
            serializer.close();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(fos);
        }
    }

    /**
     * Iterates over a snapshot, so the updates made inside the loop do not disturb it; each
     * matching account has its group name set to null and goes through onAccountUpdateRequest,
     * which rewrites the accounts file once per match.
     */
    private void clearGroupName(String groupName) {
        boolean stopEarly = AccountEvent.enabled;
        AccountsListEvent event = new AccountsListEvent(context);
        onAccountsListEvent(event);
        Account[] list = event.getAccounts();
        for (int i = 0; i < list.length; i++) {
            Account account = list[i];
            // Calling equals on the group name means accounts with a null group name are skipped
            // without a NullPointerException.
            if (groupName.equals(account.getGroupName())) {
                account.setGroupName(null);
                AccountUpdateRequest request = new AccountUpdateRequest(context, account);
                onAccountUpdateRequest(request);
            }
            if (stopEarly)
                break;
        }
    }

    private void logError(Exception e) {
        // Logs at WARNING level with a fixed message from the strings table, plus the exception.
        logger.log(Level.WARNING, strings[15], e);
    }

    private static final String[] strings;
    /**
     * Package-visible statics filled on first use by bindEvents or unbindEvents and shared by all
     * DataStore instances.
     */
    static Class firstBoundClass;
    static Class secondBoundClass;
    static Class thirdBoundClass;
    static Class fourthBoundClass;
    static Class fifthBoundClass;
    static Class sixthBoundClass;
    static Class seventhBoundClass;
    static Class eighthBoundClass;
    static Class ninthBoundClass;
    static Class tenthBoundClass;

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError with the original as its cause,
     * so a missing event class surfaces as an Error during binding instead of as a checked
     * exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    /**
     * Same scheme as in CountEvent with its own key: only a one-character input is flipped.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    /**
     * Each char is XORed with one of five keys chosen by its index modulo 5, and the result is
     * interned.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    static {
        // Builds the sixteen-entry table that logging, toString, the directory asserts and binding
        // read by index; those readers fix the indices, so reordering entries changes which class
        // is bound or which message is shown.
        String[] as = new String[0x10];
        as[0] = fromXorChars(toXorChars(""));
        as[1] = fromXorChars(toXorChars(""));
        as[2] = fromXorChars(toXorChars(""));
        as[3] = fromXorChars(toXorChars(""));
        as[4] = fromXorChars(toXorChars(""));
        as[5] = fromXorChars(toXorChars(""));
        as[6] = fromXorChars(toXorChars(""));
        as[7] = fromXorChars(toXorChars(""));
        as[8] = fromXorChars(toXorChars(""));
        as[9] = fromXorChars(toXorChars(""));
        as[10] = fromXorChars(toXorChars(""));
        as[11] = fromXorChars(toXorChars(""));
        as[12] = fromXorChars(toXorChars(""));
        as[13] = fromXorChars(toXorChars(""));
        as[14] = fromXorChars(toXorChars(""));
        as[15] = fromXorChars(toXorChars(""));
        strings = as;
    }

}
