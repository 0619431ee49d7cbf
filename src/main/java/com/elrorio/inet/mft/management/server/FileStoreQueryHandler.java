package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of class queries for the file system store.
 */
public interface FileStoreQueryHandler extends EventHandler {
  
  /**
   * Adds the file store entry class to the given query event.
   * 
   * @param sessions the query event containing the collection where to store the class.
   */
  void handleClassQuery(ClassListEvent2 sessions);

}
