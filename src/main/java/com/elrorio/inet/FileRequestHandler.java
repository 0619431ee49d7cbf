/*
 * Codec handler that answers a path request from the session's workspace. For a directory, it
 * checks access and lists the children, but only if subdirectory browsing is allowed. It wraps
 * that list in a DirectoryListingBatcher and turns it into bytes through a dispatched
 * ResponseEvent4, then sends those bytes. A missing path gets code 2, and an existing
 * non-directory gets a failure code. Any throwable becomes a failure reply, and the event is
 * marked handled in every case.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFolder;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

public class FileRequestHandler extends AbstractCodecHandler implements ResultEventHandler {
   /**
    * Three body codecs, registered on each session that binds this handler.
    */
   private static final BodyCodec[] codecs = new BodyCodec[]{new LongBytesCodec(), new DataMessageCodec(), new LongIntMessageCodec()};
   static Class cachedClass;
   private static final String label = decodeString(xorChars(""));

   public void handle(ContextEvent2 event) {
      SessionContext c = event.getClient();
      // The class is loaded by name on first use and cached in the static field; registerAll runs
      // after the bind.
      c.bind(cachedClass == null?(cachedClass = loadClass(label)):cachedClass, this);
      this.registerAll(c, codecs);
   }

   public void handleResult(EncodedDataEvent event) {
      SessionContext c = event.getClient();

      try {
         VirtualFolder workspace = this.getWorkspace(c);
         // The event text is used as a child name under the workspace.
         VirtualFile file = workspace.getChild(event.getText());
         if(file.isDirectory()) {
            // authorize declares PermissionException; any exception from it skips the listing and
            // goes to the catch block.
            this.authorize(c, file);
            // Without browsing permission the listing is an empty array rather than a refusal, and
            // that empty array still goes through the batcher and sendFile.
            FileInfo[] body = file.getAccessPermissionsCopy().isSubdirectoriesBrowsingAllowed()?workspace.listChildren(file):new FileInfo[0];
            DirectoryListingBatcher batcher = new DirectoryListingBatcher(c, this.getAccount(c), body, file);
            // The encoded listing is the body of the dispatched ResponseEvent4.
            byte[] data = (new ResponseEvent4(c, batcher)).dispatch().getBody();
            this.sendFile(c, event.getTimestamp(), data);
         } else if(!file.exists()) {
            // A missing path is answered through sendOk with code 2.
            this.sendOk(c, event.getTimestamp());
         } else {
            // Passing null makes sendFailure choose code 4, because null is not a HandleException.
            this.sendFailure(c, event.getTimestamp(), (Throwable)null);
         }
      } catch (Throwable e) {
         this.sendFailure(c, event.getTimestamp(), e);
      } finally {
         // The finally block marks the event handled even if sending the failure reply throws.
         event.setHandled();
      }

   }

   protected void authorize(SessionContext c, VirtualFile file) throws PermissionException {
      (new com.elrorio.inet.vfs.ResultEvent(c, this.getAccount(c), file)).dispatch();
   }

   protected void sendFile(SessionContext c, long id, byte[] data) {
      (new BinaryDataEvent(c, id, data)).send();
   }

   protected void sendOk(SessionContext c, long id) {
      (new IndexedLongCommand(c, id, 2)).send();
   }

   protected void sendFailure(SessionContext c, long id, Throwable cause) {
      // A HandleException maps to code 3; any other cause, including null, maps to code 4.
      if(cause instanceof HandleException) {
         (new IndexedLongCommand(c, id, 3)).send();
      } else {
         (new IndexedLongCommand(c, id, 4)).send();
      }

   }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }
    /**
     * Changes only input of exactly one character.
     */
    private static char[] xorChars(String value) {
        char[] scrambled = value.toCharArray();
        if(scrambled.length == 1)
            scrambled[0] = (char) (scrambled[0] ^ 'S');
        return scrambled;
    }
    private static String decodeString(char[] scrambled) {
        int i = 0;
        for(int len = scrambled.length; len > i; ++i) {
            int key;
            // The key is chosen by index mod 5.
            switch(i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 83;
                    break;
            }
            scrambled[i] = (char)(scrambled[i] ^ key);
        }
        return (new String(scrambled)).intern();
    }

}
