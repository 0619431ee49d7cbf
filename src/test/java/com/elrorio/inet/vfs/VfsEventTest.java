package com.elrorio.inet.vfs;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.*;

/** The events through which the services log users in and the security rules veto file operations. */
public class VfsEventTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aKnownUserGetsAFolderTreeAndAnUnknownOneTheHandlersError() throws Exception {
        final File home = tmp.newFolder("ann");
        CommonEventContext session = new CommonEventContext();
        session.bind(LoginEvent.class, new LoginHandler() {
            public void handle(LoginEvent event) {
                if (!event.getName().equals("ann")) {
                    event.setError(new MissingFileException());
                    return;
                }
                VirtualFileDescriptor[] resources = {
                        new VirtualLocalFileDescriptor("", new AccessPermissions(), home.getAbsolutePath(), true)};
                Account account = new AccountTemplate("t", resources).createAccount("Ann", "ann", new char[0]);
                event.setTarget(account, null, new MountTable(new VirtualFile[] {
                        new LocalVirtualFile((VirtualLocalFileDescriptor) account.getResources()[0])}));
            }
        });

        LoginEvent login = new LoginEvent(session, "ann", null).completeOrThrow();
        assertEquals("ann", login.getAccount().getLogin());
        VirtualFile file = login.getFolder().getChild("/in/a.txt");
        assertEquals(new File(home, "in" + File.separator + "a.txt").getAbsolutePath(), ((LocalVirtualFile) file).getRealPath());

        try {
            new LoginEvent(session, "bob", null).completeOrThrow();
            fail("unknown user logged in");
        } catch (MissingFileException expected) {
        }
        try {
            new LoginEvent(new CommonEventContext(), "ann", null).completeOrThrow();
            fail("logged in with no handler bound");
        } catch (HandleException expected) {
        }
    }

    @Test
    public void aBoundRuleVetoesAWriteWithItsOwnDenial() throws Exception {
        CommonEventContext session = new CommonEventContext();
        VirtualLocalFileDescriptor home = new VirtualLocalFileDescriptor("", new AccessPermissions(),
                tmp.getRoot().getAbsolutePath(), true);
        Account account = new AccountTemplate("t", new VirtualFileDescriptor[] {home}).createAccount("u", "u", new char[0]);
        VirtualFile file = new LocalVirtualFile(home).createSuccessor("/a.txt");
        assertNotNull(new WritePermissionRequest(session, account, file).execute());

        final UploadQuotaDenial denial = new UploadQuotaDenial();
        session.bind(WritePermissionRequest.class, new WriteHandler() {
            public void handle(WritePermissionRequest request) {
                request.setDenied(denial);
            }
        });
        try {
            new WritePermissionRequest(session, account, file).execute();
            fail("write allowed against the rule");
        } catch (PermissionException e) {
            assertSame(denial, e);
        }
    }
}
