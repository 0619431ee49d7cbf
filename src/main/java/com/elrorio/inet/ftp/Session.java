package com.elrorio.inet.ftp;

/**
 * Gives access to the current FTP working path.
 *
 */
public interface Session {

   /**
     * Sets current FTP working path.
     *
      * @param path Current FTP path information.
      */
   void setPath(String path) throws FtpException;

   /**
    * Returns current FTP working path.
    *
     * @return Current FTP path.
     */
   String getPath() throws FtpException;

}
