package com.elrorio.inet.ftp;

import java.util.EventListener;

/**
 * Interface for handlers interested in events generated during an
 * FTP session. Handler is called by invoking specific callback method.
 */
public interface FtpListener extends EventListener {

    /**
     * This callback method is invoked upon connecting to the FTP server.
     */
    public void connected(ConnectedEvent e);

    /**
     * This callback method is invoked upon disconnecting from the FTP server.
     */
    public void disconnected(DisconnectedEvent e);

    /**
     * This callback method is invoked upon removing a directory on the server.
     */
    public void deleteDir(DeleteDirEvent e);

    /**
     * This callback method is invoked upon removing a file on the server.
     */
    public void deleteFile(DeleteFileEvent e);

    /**
     * This callback method is invoked upon renaming a file on the server.
     */
    public void renameFile(RenameEvent e);

    /**
     * This callback method is invoked upon creating a directory.
     */
    public void createDir(CreateDirEvent e);

    /**
     * This callback method is invoked upon changing the directory.
     */
    public void changeDir(ChangeDirEvent e);

    /**
     * This callback method is invoked upon completion of file upload.
     */
    public void upload(UploadEvent u);

    /**
     * This callback method is invoked upon completion of file download.
     */
    public void download(DownloadEvent d);

    /**
     * This callback method is invoked upon completion of directory listing request.
     */
    public void listing(ListingEvent l);

    /**
     * This callback method is invoked when a command is sent to the server.
     */
    public void commandSent(CommandSentEvent c);

    /**
     * This callback method is invoked upon receiving a reply from the server.
     */
    public void responseReceived(ResponseEvent2 e);

    /**
     * This callback method is invoked as a transfer progresses.
     */
	public void progress(ProgressEvent e);
	
	/**
	 * This callback method is invoked when the connection is lost.
	 */
	public void connectionLost(ConnectionLostEvent ex);
    
}
