/*
 * Mutable record for one remote listing entry. It holds the name, size, permissions, owner, group,
 * month and day text, directory and link flags, link target, type code, the raw listing line and
 * the parser that produced it. Parsers build it with the name, line and parser constructor and
 * then fill it through setters. setPermissions also derives the directory and link flags. toString
 * returns the raw line, so an entry prints as the server sent it.
 */
package com.elrorio.inet.ftp;

import java.io.Serializable;

/**
 * Holds information about files and directories on a remote FTP server.
 *
 */
public class FtpFile implements Serializable {
   public static final int TYPE_FILE = 0;
   public static final int TYPE_DIR = 1;

   private String name;
   private long size;
   private String permissions;
   private String owner;
   private String group;
   private String month;
   private String day;
   private boolean directory;
   private boolean link;
   private String linkTarget;
   /**
    * The short constructors keep TYPE_FILE; the full constructor overwrites it with whatever code
    * it receives.
    */
   private int type = TYPE_FILE;
   private ListingParser parser;
   private String rawLine;

   public FtpFile(String name, long size, String permissions, String owner, String group, String month, String day, boolean directory, boolean link, String linkTarget, int type, String rawLine) {
      super();
      this.name = name;
      this.size = size;
      this.permissions = permissions;
      this.owner = owner;
      this.group = group;
      this.month = month;
      this.day = day;
      this.directory = directory;
      this.link = link;
      this.linkTarget = linkTarget;
      this.type = type;
      this.rawLine = rawLine;
   }

   /**
    * Constructs a generic FtpFile
    */
   public FtpFile(String name) {
      super();
      this.name = name;
   }

   public FtpFile(String name, String line, ListingParser parser) {
      this(name);
      rawLine = line;
      this.parser = parser;
   }

   public FtpFile(String name, ListingParser parser) {
      this(name);
      this.parser = parser;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   /**
    * Text that does not parse as a long is stored as 0 instead of raising an error. A null
    * argument also gives 0, because parseLong throws NumberFormatException for null.
    */
   public void setSize(String size) {
      try {
         this.size = Long.parseLong(size);
      } catch (NumberFormatException nfe) {
         this.size = 0;
      }
   }

   public long getSize() {
      return size;
   }

   public void setOwner(String owner) {
      this.owner = owner;
   }

   public String getOwner() {
      return owner;
   }

   public void setGroup(String group) {
      this.group = group;
   }

   public String getGroup() {
      return group;
   }

   /**
    * The flags are only ever set here, never cleared. A 'd' or 'l' anywhere in the string turns on
    * directory or link, and a later call with other permissions leaves earlier flags true. A null
    * argument throws NullPointerException before anything is stored.
    */
   public void setPermissions(String permissions) {

      if (permissions.indexOf('d') != -1) {
         directory = true;
      }

      if (permissions.indexOf('l') != -1) {
         link = true;
      }

      this.permissions = permissions;
   }

   public String getPermissions() {
      return permissions;
   }

   public boolean isDirectory() {
      return directory;
   }

   public void setDirectory(boolean directory) {
      this.directory = directory;
   }

   public boolean isLink() {
      return link;
   }

   /**
    * Sets the link target of this FtpFile object.
    */
   public void setLinkTarget(String linkTarget) {
      // Stores a new String copy; a null target throws NullPointerException.
      this.linkTarget = new String(linkTarget);
   }

   /**
    * Returns the link target of this FtpFile object.
    */
   public String getLinkTarget() {
      return linkTarget;
   }


   public void setMonth(String month) {
      this.month = month;
   }

   public String getMonth() {
      return month;
   }

   public void setDay(String day) {
      this.day = day;
   }

   public String getDay() {
      return day;
   }

   public void setType(int t) {
      type = t;
   }

   public int getType() {
      return type;
   }

   /**
    * Returns the raw listing line associated with this FtpFile.
    *
    * @return The raw listing line associated with this FtpFile.
    */
   public String toString() {
      // Returns null for entries built without a raw line, such as through the name-only
      // constructors.
      return rawLine;
   }

   public boolean isHidden() {
      // Any name beginning with a dot counts as hidden, including "." and "..". A null name throws
      // NullPointerException.
      if (getName().startsWith(".")) {
         return true;
      }

      return false;
   }

   public ListingParser getParser() {
      return parser;
   }

   public void setRawLine(String line) {
      rawLine = line;
   }

   public String getRawLine() {
      return rawLine;
   }
}
