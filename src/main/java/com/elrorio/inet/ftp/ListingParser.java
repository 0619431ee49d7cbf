package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Interface for parsing directory listings returned from FTP servers.
 *
 */
public interface ListingParser {

   /**
    * Parses a directory listing returned from an FTP server.
    *
    * @param listing Reader class with directory listing
    * @return list containing all files contained in the implemented directory listing.
    */
   Enumeration parse(BufferedReader listing)
      throws IOException;

   /**
    * Parses a string and returns a Date object.
    *
    */
   Date parseDate(String date)
      throws ParseException;

   /**
    * Parses the date of the given listing entry.
    */
   Date parseEntryDate(FtpFile f)
      throws ParseException;

}
