/*
 * Holds one directory-listing entry: name, a ls-style type char, a link count kept in inode, size,
 * owner, group, modification time and access flags. It is filled either through setters or from a
 * java.io.File. The setters for name, user, group and length check their input through Assert, and
 * equality and hashing use only the name.
 */
package com.elrorio.util;

import java.io.File;

public final class FileInfo {
  public static final char DIRECTORY = 'd';
  /**
   * The literal is '-', the type char used for anything that is not a directory.
   */
  public static final char REGULAR = '\u002d';

  /**
   * Fixed counts stored as inode by the File constructor: 3 for directories, 1 for everything
   * else.
   */
  private static final int DIRECTORY_LINKS = 3;
  private static final int FILE_LINKS = 1;

  private String name;

  private char type;
  private int inode;
  private long length;
  private String user;
  private String group;
  private long modificationTime;

  private boolean readable;
  private boolean writable;
  private boolean canUpdatePermissions;

  public FileInfo() {
  }

  /**
   * Copies what java.io.File exposes. Owner and group are set to empty strings, and permission
   * updates are always reported as allowed.
   */
  public FileInfo(final File file) {
    setName(file.getName());
    setType(file.isDirectory() ? DIRECTORY : REGULAR);
    setInode(file.isDirectory() ? DIRECTORY_LINKS : FILE_LINKS);
    setLength(file.length());
    setUser("");
    setGroup("");
    setModificationTime(file.lastModified());
    setReadable(file.canRead());
    setWritable(file.canWrite());
    setCanUpdatePermissions(true);
  }

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    Assert.notNull(name);
    this.name = name;
  }

  public char getType() {
    return type;
  }

  public void setType(final char type) {
    this.type = type;
  }

  public int getInode() {
    return inode;
  }

  public void setInode(final int inode) {
    this.inode = inode;
  }

  public long getLength() {
    return length;
  }

  public void setLength(final long length) {
    // Rejects negative sizes; the failure message ends with the offending value.
    Assert.greaterOrEqual(length, 0L, lengthMessagePrefix + length);
    this.length = length;
  }

  public String getUser() {
    return user;
  }

  public void setUser(final String user) {
    Assert.notNull(user);
    this.user = user;
  }

  public String getGroup() {
    return group;
  }

  public void setGroup(final String group) {
    Assert.notNull(group);
    this.group = group;
  }

  public long getModificationTime() {
    return modificationTime;
  }

  public void setModificationTime(final long modificationTime) {
    this.modificationTime = modificationTime;
  }

  public boolean isReadable() {
    return readable;
  }

  public void setReadable(final boolean readable) {
    this.readable = readable;
  }

  public boolean isWritable() {
    return writable;
  }

  public void setWritable(final boolean writable) {
    this.writable = writable;
  }

  public boolean canUpdatePermissions() {
    return canUpdatePermissions;
  }

  public void setCanUpdatePermissions(final boolean canUpdatePermissions) {
    this.canUpdatePermissions = canUpdatePermissions;
  }

  /**
   * Passes 0x4000 when the type is DIRECTORY and 0x8000 for any other type char. The one
   * readable/writable pair is repeated for all three permission classes.
   */
  public UnixFilePermissions getPermissions() {
    // same read/write flags for owner, group and others; never executable
    return new UnixFilePermissions(getType() == DIRECTORY ? 0x4000 : 0x8000,
                                   readable, writable, false,
                                   readable, writable, false,
                                   readable, writable, false);
  }

  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    // Requires the exact same class, then compares names only, so entries differing in size or
    // time are still equal.
    if (o == null || !getClass().equals(o.getClass())) {
      return false;
    }
    final FileInfo fileInfo = (FileInfo) o;
    if (!name.equals(fileInfo.name)) {
      return false;
    }
    return true;
  }

  /**
   * Uses the name alone, matching equals.
   */
  public int hashCode() {
    return name.hashCode();
  }

  private static final String lengthMessagePrefix;
  static {
  	lengthMessagePrefix = xorCharsToString(toXorChars(""));
  }
	/**
	 * Alters the character only when the input is exactly one character long.
	 */
	private static char[] toXorChars(final String string) {
  char[] chars = string.toCharArray();
  char bar = (char) 'N';
  if (chars.length == 1) {
    chars[0] = (char) (bar ^ chars[0]);
  }
  return chars;
}

/**
 * XORs each char with one of five keys chosen by position modulo 5, then interns the result.
 */
private static String xorCharsToString(final char[] array) {
  final int size = array.length;
  for (int j1 = 0; j1 < size; ++j1) {
    switch (j1 % 5) {
      case 0: array[j1] = (char) (array[j1]^ 0x0007); break;
      case 1: array[j1] = (char) (array[j1]^ 0x0020); break;
      case 2: array[j1] = (char) (array[j1]^ 0x002d); break;
      case 3: array[j1] = (char) (array[j1]^ 0x0041); break;
      default: array[j1] = (char) (array[j1]^ 0x004e); break;
    }
  }
  return new String(array).intern();
}

}
