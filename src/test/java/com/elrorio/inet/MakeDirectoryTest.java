package com.elrorio.inet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.ftp2.Reply;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.MountTable;
import com.elrorio.inet.vfs.UploadDenial;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.WriteHandler;
import com.elrorio.inet.vfs.WritePermissionRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Making a directory over SFTP and FTP, in a user's home folder. */
public class MakeDirectoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<Integer> replies = new ArrayList<>();

    private SessionContext session() {
        Connection connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {Connection.class}, (p, m, a) -> null);
        SessionContext session = new ConnectionContext(null, connection, false);
        session.bind(ResultEvent4.class, (CloseHandler) e -> {
            replies.add(((Reply) e.getResult()).getCode());
            e.setHandled();
        });
        return session;
    }

    /** The FTP commands, with the account that the session's login would give. */
    private static VfsCommandHandler ftp(Account account) {
        return new VfsCommandHandler() {
            protected Account getAccount(EventContext session) {
                return account;
            }

            protected String getLocalizedStringById(EventContext session, int id) {
                return "";
            }
        };
    }

    private static Account bob() throws Exception {
        return new Account("Bob", "bob", new byte[0], new VirtualFileDescriptor[0], null);
    }

    private static MountTable home(File dir) {
        return new MountTable(new VirtualFile[] {new LocalVirtualFile(
                new VirtualLocalFileDescriptor("", new AccessPermissions(), dir.getAbsolutePath(), true))});
    }

    @Test
    public void mkdCreatesTheDirectoryItNames() throws Exception {
        File home = tmp.newFolder("home");
        SessionContext session = session();
        session.setOption("", home(home));

        ftp(bob()).handle6(new NamedEvent(session, "reports"));
        assertTrue(new File(home, "reports").isDirectory());
        assertEquals(257, (int) replies.get(0));
    }

    @Test
    public void aDirectoryIsNotMadeWhereTheUserMayOnlyRead() throws Exception {
        File home = tmp.newFolder("home");
        SessionContext session = session();
        session.bind(WritePermissionRequest.class, (WriteHandler) e -> e.setDenied(new UploadDenial()));

        session.setOption("", home(home));
        ftp(bob()).handle6(new NamedEvent(session, "reports"));
        assertFalse(new File(home, "reports").exists());
        assertEquals(List.of(550), replies);

        session.setOption("", bob());
        try {
            new MakeDirectoryHandler().checkPermission(session, home(home).getChild("reports"));
            fail("SFTP mkdir allowed with the read right only");
        } catch (PermissionException expected) {
        }
    }
}
