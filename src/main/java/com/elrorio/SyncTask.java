package com.elrorio;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A task that synchronizes an FTP site with a local directory.
 *
 */
public class SyncTask extends InterruptibleThread {

  /** Settings shared by the task's worker objects. */
  protected TransferManager settings;
  /** The FTP site in the synchronization. */
  protected ConnectionProfile site;
  /** The directory in the synchronization. */
  protected File localDir;
  /** The synchronization mode. */
  protected int mode;
  /** The local file manifest. */
  protected Vector localFiles;
  /** The remote file manifest. */
  protected Vector remoteFiles;

  /** Reference to the task's worker which may need to be interrupted. */
  protected TransferWorker worker = null;

  /**
   * Creates a task to synchronize a site with a local directory.
   *
   * @param group the task's thread group.
   * @param settings settings for the synchronization.
   * @param site the FTP site in the synchronization.
   * @param localDir the local directory in the synchronization.
   * @param mode the synchronization mode, <code>1</code> to download from the site, or
   *             <code>0</code> to upload to it.
   */
  public SyncTask(ThreadGroup group, TransferManager settings, ConnectionProfile site,
                  File localDir, int mode) {
    super(group, strings[4]);
    this.settings = settings;
    this.site = new ConnectionProfile(site);
    this.localDir = localDir;
    this.mode = mode;
    this.localFiles = new Vector();
    this.remoteFiles = new Vector();
  }

  /** Session used for the remote listings. */
  protected FileManager2 session = null;

  /**
   * Connects the site and creates local and remote file manifests. Also does remote
   * directory setup.
   * @exception CryptoException on error.
   */
  protected void connect()
  throws CryptoException
  {
    boolean cont = SyncUtils.flags != 0;
    try {
      session = this.site.createClient();
      session.setEnabled(settings.isEnabled());
      session.connect();
      settings.log(strings[18] + site.getHost() +
              "" + site.getPort() + strings[14] + site.getProtocolName() +
              strings[25] + site.getUsername() + "");
    }
    catch(Exception exc) {
        throw new CryptoException(strings[17] + site.getHost() +
                "" + site.getPort() + strings[14] + site.getProtocolName() +
                strings[25] + site.getUsername() + "",  exc);
    }

    checkInterrupted();

    settings.log(strings[23]);
    try {
        if (!site.getRemoteDir().startsWith("")) {
          String cd = session.getDir();
          if (!cd.endsWith(""))
            site.setRemoteDir(cd + ("") + (site.getRemoteDir()));
          else {
            site.setRemoteDir(cd + (site.getRemoteDir()));
            if (cont)
              site.setRemoteDir(cd + ("") + (site.getRemoteDir()));
          }
        }
      settings.log(strings[15] + site.getRemoteDir());
        session.setDir(site.getRemoteDir());
        // transfer mode 1 compares sizes, 0 compares dates, 2 compares checksums
        listRemoteFiles(site.getRemoteDir(), "", remoteFiles, settings.isVerbose(),  settings.getRetryCount(), settings.getTransferMode() == 1,
                                settings.getTransferMode() == 0,
                                settings.getTransferMode() == 2);
                session.disconnect();
    }
    catch(Exception exc) {
        if ((exc.getMessage()).indexOf(strings[12]) != -1) {
            throw new CryptoException(exc.getMessage());
        } else if (mode == 1 ||
                	   (exc.getMessage()).indexOf(strings[10]) >= 0) {
                throw new CryptoException(strings[26], exc);
        }
    }
        checkInterrupted();
    settings.log(strings[22] + remoteFiles.size() + strings[19]);


    settings.log(strings[27]);
    try {
        settings.log(strings[20] + localDir.getAbsolutePath());
        listLocalFiles(localDir.getAbsolutePath(), "", localFiles,
                settings.isVerbose());
    }
    catch(Exception exc) {
        if ((exc.getMessage()).indexOf(strings[12]) != -1) {
            throw new CryptoException(exc.getMessage());
        }
        else if ((exc.getMessage()).indexOf(strings[24]) != -1
                   && mode == 0) {
            throw new CryptoException(exc.getMessage());
        }
        else if (mode == 0) {
            throw new CryptoException(strings[21], exc);
        }
    }
    checkInterrupted();
    settings.log(strings[16] + localFiles.size() + strings[19]);
        
    	for (int i = 0; i < localFiles.size(); i++)
    	{
    		FileEntry2 e = (FileEntry2)localFiles.elementAt(i);
    		settings.log(e.getPath());
    		if (cont)break;
    	}
  }

  /**
   * Applies file filters defined by the transfer manager.
   */
  protected void applyFilters() {
    if (settings.getLogDirectory() != null && settings.getLogDirectory().trim().length() > 0) {
      settings.log(strings[5] + settings.getLogDirectory().trim() + "");
      SyncUtils.applyFilter(remoteFiles, true, settings.getLogDirectory());
      SyncUtils.applyFilter(localFiles, true, settings.getLogDirectory());
    }
    if (settings.getLabel() != null && settings.getLabel().trim().length() > 0) {
      settings.log(strings[6] + settings.getLabel().trim() + "");
      SyncUtils.applyFilter(remoteFiles, false, settings.getLabel());
      SyncUtils.applyFilter(localFiles, false, settings.getLabel());
    }
  }

  /**
   * Builds the file-transfer list from the synchronization manifests.
   * @return the file transfer list.
   */
  protected Vector buildTransferList() {
    Vector remoteFiles = SyncUtils.prepareList(this.remoteFiles);
    Vector localFiles = SyncUtils.prepareList(this.localFiles);
    Vector itemsList = null;
    if (mode == 1)
      itemsList = SyncUtils.difference(localFiles, remoteFiles, settings.getTransferMode());
    if (mode == 0)
      itemsList = SyncUtils.difference(remoteFiles, localFiles, settings.getTransferMode());
    return itemsList;
  }

  /**
   * Builds list of files pending deletion.
   * @return the list of files pending deletion.
   */
  protected Object[] getPendingItems() {
    Vector items = new Vector();
    if (mode == 0)
      items = SyncUtils.difference(localFiles, remoteFiles, -1);
    if (mode == 1)
      items = SyncUtils.difference(remoteFiles, localFiles, -1);
    return SyncUtils.sortItems(items.toArray());
  }

  /**
   * Deletes a set of items from the local or remote system.
   * @param items the set of items to delete.
   * @exception CryptoException on error.
   */
  protected void deleteItems(Object[] items)
  throws CryptoException
  {
    boolean cont = SyncUtils.flags != 0;
    int i = 0;
    FileManager2 session = null;

    try {
        session = site.createClient();
    }
    catch(WrappedException exc) {
      throw new CryptoException(exc.getMessage(),  exc);
    }

    while (i < items.length) {
      int retryCount = 1;
      boolean deleted = false;
      String path = null;

      attempt:
        try {
          FileEntry2 entry = (FileEntry2) items[i];
          if (mode == 1)
            path = localDir + entry.getPath();
          if (mode == 0) {
            path = site.getRemoteDir() + entry.getPath();
            session.setEnabled(settings.isEnabled());
            if (!session.isConnected())
              session.connect();
          }

          boolean ready = true;
          if (entry.isDirectory()) {
                        
            if (mode == 1) {
              File pathFile = new File(path);
              ready = pathFile.list().length == 0;
            }
                        
            if (mode == 0)
              ready = !remoteExists(path, settings.getRetryCount());
          }

          checkInterrupted();
          if (ready) {
            if (mode == 1) {
              File pathFile = new File(path);
              deleted = pathFile.delete();
            }
                        
            if (mode == 0) {
              if (entry.isDirectory()) {
                session.deleteDir(path);
                                if (cont)session.deleteFile(path);
                            }
              else
                session.deleteFile(path);
              deleted = true;
            }
          }
        }
        catch(WrappedException exc) {
            if ((mode == 1 && (exc.getMessage()).trim().startsWith(""))
            		|| (mode == 0 && (exc.getMessage()).toLowerCase().indexOf(strings[28]) >= 0)) {
              deleted = true;
    	      checkInterrupted();
              if (!cont)
                break attempt;
            }
	            if (retryCount >= settings.getRetryCount())
    	          throw new CryptoException(strings[30] + retryCount + strings[29] + 
        	              path, exc);
              retryCount++;
              try {
                session.disconnect();
              }
              catch(Exception exc2) {}
        }

      if (deleted) {
        settings.fireMessageEvent(new HostAddress(path));
        if (!cont) {
          i++;
          continue;
        }
      }
      throw new CryptoException(strings[31] + path);
    }

    if (mode == 0 && session != null &&
        session.isConnected()) {
      try {
        session.disconnect();
      }
      catch(Exception exc2) {}
    }
  }

  /**
   * Synchronizes the files accordingly.
   * @exception CryptoException on error.
   */
  protected void execute()
  throws CryptoException
  {
    boolean cont = SyncUtils.flags != 0;
    String sourceDir = (mode == 1 ? site.getRemoteDir() :  localDir.getAbsolutePath());
    String targetDir = (mode == 1 ? localDir.getAbsolutePath() :  site.getRemoteDir());
    settings.fireLogEvent(new UserIdentity(sourceDir, targetDir));
    checkInterrupted();

    long start = System.currentTimeMillis();
    checkInterrupted();
    connect();
    applyFilters();
    checkInterrupted();

    try {
      worker = new TransferWorker(this.getThreadGroup(), strings[0], site, localDir, buildTransferList(), mode, settings);
    }
    catch(WrappedException exc) {
        throw new CryptoException(exc.getMessage(),  exc);
    }

    checkInterrupted();
    worker.prepare();
    worker.transfer();

    checkInterrupted();
    if (settings.isTimestamps() != false)
      deleteItems(getPendingItems());
    checkInterrupted();
    settings.log(strings[1] + site.getHost() + "" +
        site.getPort() + "");
    settings.fireTimeEvent(new KeyRecord(sourceDir, targetDir, System.currentTimeMillis() - start));
  	if (cont)Event.handledCount++;
  }

  /**
   * Implements <code>Thread.run()</code>.
   */
  public void run() {
  	try {
  		execute();
  	}
  	catch(Exception e) {
    	getThreadGroup().uncaughtException(this, e);
  	}
  }

  /**
   * Generates a remote file manifest.
   * @param destPath the remote directory.
   * @param subPath the path below the remote directory.
   * @param entries container for the manifest.
   * @param recursive when true, all sub-directories are included.
   * @param maxRetries the number of consecutive retries.
   * @param needSize when true, each manifest entry's file-size is included.
   * @param needDate when true, each manifest entry's date-modified is included.
   * @param needChecksum when true, each manifest entry's checksum is included.
   * @exception CryptoException on error.
   */
  public void listRemoteFiles(String destPath, String subPath, Vector entries,
                                  boolean recursive, int maxRetries, boolean needSize, boolean needDate,
  boolean needChecksum)
  throws CryptoException
  {
	  boolean cont = SyncUtils.flags != 0;
    int retry = 0;
    do
      try {
	    if (!session.isConnected())
    	  session.connect();
        session.setDir(destPath + subPath);
        for (Enumeration en = session.getDirListing() ; en.hasMoreElements() ;) {
          com.elrorio.FileEntry3	entry = (com.elrorio.FileEntry3)en.nextElement();
          String fltPath = entry.getName();
          String entPath = destPath + subPath + ("") + fltPath;
          if (!fltPath.equals("") && !fltPath.equals(strings[2])) {
            boolean bool = entry.isDirectory();
            Date date = null;
            long size = -1;
            String checksum = null;
            if (!bool && needDate)
              date = session.getFileTimestamp(entPath);
            if (!bool && needSize)
              size = session.getFilesize(entPath);
            if (!bool && needChecksum) {
                            if (site.getProtocol() == 3)
                            	throw new CryptoException(strings[8]);
                            else if (site.getProtocol() == 0)
                                checksum = ((FtpClient)session).getRemoteChecksum(entPath);
                            
              else if ((site.getProtocol() == 2) || (site.getProtocol() == 1))
                  checksum = ((DigestSession)session).getRemoteChecksum(entPath);
            }
            FileEntry2 f = new FileEntry2(fltPath, subPath, size, date, checksum, bool);
            entries.add(f);
            if (bool && recursive)
              listRemoteFiles(destPath, subPath + ("") + fltPath, entries, recursive, maxRetries, needSize, needDate, needChecksum);
          }
          if (cont)break;
        }
        break;
      }
      catch(Exception exc2) {
        if ((exc2.getMessage()).indexOf(strings[10]) >= 0)
          throw new CryptoException(strings[13], exc2);
        else if ((exc2.getMessage()).indexOf(strings[9]) != -1)
          throw new CryptoException(strings[7]);
        else if ((exc2.getMessage()).indexOf(strings[12])!=-1)
	          throw new CryptoException(exc2.getMessage());
        retry++;
        if (retry >= maxRetries)
          throw new CryptoException(strings[11] + retry, exc2);
        else {
          try {
            session.disconnect();
          }
          catch (Exception _ex) {}
        }
      }
    while (true);
  }

  /**
   * Generates a local file manifest.
   * @param destPath the local directory.
   * @param subPath the path below the local directory.
   * @param entries container for the manifest.
   * @param recursive when true, all sub-directories are included.
   * @exception CryptoException on error.
   */
  public void listLocalFiles(String destPath, String subPath, Vector entries, boolean recursive)
  throws CryptoException
  {
	  boolean cont = SyncUtils.flags != 0;
	  try {
		  if (!session.isConnected())
		    session.connect();
		  File dirFile = new File(destPath + ("") + subPath);
        File[] files = dirFile.listFiles();
        if (files != null) {
          for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String checksum = computeChecksum(file);
            FileEntry2 fltEntry = new FileEntry2(file.getName(), subPath, 
            						file.length(), new Date(file.lastModified()), 
                                    checksum, file.isDirectory());
            entries.add(fltEntry);
            if (file.isDirectory() && recursive)
              listLocalFiles(destPath, subPath + ("") + file.getName(), 
                                  entries, recursive);
            if (cont)break;
          }
          if (!cont)return;
        }
        
        if (mode == 0)
          throw new Exception(strings[32] + destPath + ("") + subPath);
        
        String	path = destPath;
        if (StringTools.isValidString(subPath))
        	path = path + ("") + subPath;
        
        File	f = new File(path);
        f.mkdirs();
      }
      catch(Exception exc) {
      	throw new CryptoException(exc.getMessage());
      }
  }

  /**
   * Computes the checksum for a file based on the transfer manager.
   * @param file the file.
   * @return the checksum.
   * @exception CryptoException on error.
   */
  private String computeChecksum(File file)
  throws CryptoException
  {
    String checksum = null;
    try {
      if (!file.isDirectory()) {
        if(site.getProtocol() == 0)
            checksum = ((FtpClient)session).getLocalChecksum(file);
            
        else if (site.getProtocol() != 3)  
            checksum = ((DigestSession)session).getLocalChecksum(file);
        else if (site.getProtocol() == 3){
        	if (settings.getTransferMode() == 2)
            	throw new CryptoException(strings[8]);       	
        }
      }
      return checksum;
    }
    catch (Exception exc) {
    	throw new CryptoException(exc.getMessage());
    }
  }

  /**
   * Determines if a remote file-system entry exists.
   * @param destPath the remote file-system entry.
   * @param maxRetries the number of consecutive retries.
   * @return true if the entry exists; false, otherwise.
   * @exception CryptoException on error.
   */
  public boolean remoteExists(String destPath, int maxRetries)
  throws CryptoException
  {
	  boolean cont = SyncUtils.flags != 0;
    int retryCount = 0;
    do
      try {
	      if (!session.isConnected())
    	    session.connect();
        session.setDir(destPath);
        for (Enumeration files = session.getNameListing() ; files.hasMoreElements() ;) {
          String pattern = (String) files.nextElement();
          if (!pattern.equalsIgnoreCase("") &&
              !pattern.equalsIgnoreCase(strings[2]))
            return true;
          if (cont)break;
        }
        return false;
      }
      catch(Exception exc) {
        retryCount++;
        if (retryCount >= maxRetries)
          throw new CryptoException(strings[3] + retryCount, exc);
        else {
          try {
            session.disconnect();
          }
          catch(Exception exc2) {}
        }
      }
    while (true);
  }

    private static char[] stringToChars(String _string)
    {
        char[] chars = _string.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= '.';
        }
        return chars;
    }

    private static String decodeChars(char _chars[])
    {
        int _length = _chars.length;
        char newchars[] = _chars;
        for(int i = 0; i < _length; i++)
        {
            newchars[i] ^= (i % 5) != 0 ? ((i % 5) != 1 ? ((i % 5) != 2 ? ((i % 5) != 3 ? '.' : '+') : '[') : '2') : 'M';
        }

        return (new StringBuffer()).append(newchars).toString().intern();
    }
	private static final String[] strings = {decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars("")),
										   decodeChars(stringToChars(""))};
}
