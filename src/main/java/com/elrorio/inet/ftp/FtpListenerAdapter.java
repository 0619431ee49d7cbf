package com.elrorio.inet.ftp;

/**
 * Adapter class for Listening to FTP Events. The methods in this class
 * are empty. This class exists as convenience for creating Listener
 * Objects.
 *
 *
 */
public class FtpListenerAdapter implements FtpListener {

   public FtpListenerAdapter() {
   }

   /**
    * Called when Connection is established.
    *
 */
   public void connected(ConnectedEvent evt) {
   }

   /**
    * Called when Connection is closed.
    *
 */
   public void disconnected(DisconnectedEvent evt) {
   }

   public void upload(UploadEvent evt) {
   }

   public void download(DownloadEvent evt) {
   }

   public void progress(ProgressEvent evt) {
   }

   public void listing(ListingEvent evt) {
   }

   public void commandSent(CommandSentEvent evt) {
   }

   public void responseReceived(ResponseEvent2 evt) {
   }

   public void connectionLost(ConnectionLostEvent evt) {
   }

   public void deleteDir(DeleteDirEvent evt) {
   }

   public void deleteFile(DeleteFileEvent evt) {
   }

   public void renameFile(RenameEvent evt) {
   }

   public void createDir(CreateDirEvent evt) {
   }

   public void changeDir(ChangeDirEvent evt) {
   }
}
