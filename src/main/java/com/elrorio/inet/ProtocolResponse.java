/*
 * Extends RenameCommand with link-style operations on a file that is reached through a
 * FileSystemClient. getLinkTarget resolves the path through the client and fetches the node for
 * the resolved name. setValue does nothing if the entry already exists; otherwise it calls rename2
 * on the client with the path and the target, then calls reset.
 */
package com.elrorio.inet;

import com.elrorio.inet.file.FileNode;
import com.elrorio.inet.session.TransferException;
import com.elrorio.util.Assert;

public class ProtocolResponse extends RenameCommand {

  public static int instanceCount;

  public ProtocolResponse(String key, FileSystemClient client) {
    super(key, client);
  }

  public ProtocolResponse(ProtocolResponse from, String key, FileSystemClient client) {
    super(from, key, client);
  }

  protected ProtocolResponse(ProtocolResponse from, String key, FileAttributes2 attrs, FileSystemClient client) {
    super(from, key, attrs, client);
  }

  public FileNode getLinkTarget() throws TransferException {
    // The inherited client is cast to FileSystemClient, so a client of any other type fails with
    // ClassCastException.
    String name = ((FileSystemClient) client).resolveName(path);
    return client.getFile(name);
  }

  public void setValue(String linkTarget) throws TransferException {
    Assert.notNull(linkTarget);
    // An existing entry is left untouched and no exception is raised.
    if (exists()) {
      return;
    }

    ((FileSystemClient) client).rename2(path, linkTarget);
    // reset runs only after rename2 returns normally; a TransferException skips it.
    reset();
  }
}
