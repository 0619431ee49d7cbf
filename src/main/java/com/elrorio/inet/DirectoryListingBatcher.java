/*
 * Session-bound handler that hands out a fixed FileInfo array in slices of up to ten, keeping an
 * offset that moves forward between calls. When it is unbound, it dispatches a FolderEventC for
 * its account and root folder, with the flag set to true.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FolderEventC;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.io.IOException;

public class DirectoryListingBatcher extends AbstractBoundHandler {
   private static final int BATCH_SIZE = 10;
   private final Account account;
   private final VirtualFile root;
   private final FileInfo[] entries;
   /**
    * Index of the first entry not yet returned; it grows from 0 up to entries.length.
    */
   private int offset;

   public DirectoryListingBatcher(SessionContext c, Account account, FileInfo[] entries, VirtualFile root) throws IOException {
      super(c);
      Assert.notNull(account);
      this.account = account;
      Assert.notNull(root);
      this.root = root;
      Assert.notNull(entries);
      this.entries = entries;
      this.offset = 0;
   }

   /**
    * Returns null once every entry has been handed out; for example, with 23 entries the calls
    * return 10, 10 and 3 entries, then null.
    */
   public FileInfo[] nextBatch() {
      int remaining = this.entries.length - this.offset;
      if(remaining == 0) {
         return null;
      } else {
         FileInfo[] copy = new FileInfo[remaining < 10?remaining:10];
         // Returns a copy, so a caller cannot change the shared entries array through a batch.
         System.arraycopy(this.entries, this.offset, copy, 0, copy.length);
         this.offset += copy.length;
         return copy;
      }
   }

   public void unbind() {
      // The parent unbind runs first, and only then is the folder event dispatched.
      super.unbind();
      (new FolderEventC(this.connection, this.account, this.root, true)).dispatch();
   }
}
