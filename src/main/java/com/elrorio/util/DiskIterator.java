package com.elrorio.util;

import java.io.File;
import java.util.Enumeration;

/**
 * Enumerates the files below a directory whose names match a wildcard filter.
 * Subdirectories can be descended into and/or reported as elements.
 */
public class DiskIterator implements Enumeration {

    static boolean DEBUG = false;
    public static int MAX_RECURSE = 100;       // Maximum level of recursion
    public static int MAX_FILES_IN_DIR = 1000;

    /** Class Variables **/
    String dir = null;
    String currdir = null;
    int    hier = 0;
    int[]  pos = new int[MAX_RECURSE];
    boolean recurse;
    boolean dirs;
    boolean matchdirs;
    String  filter;
    boolean hasMore = false;
    File    nextFile = null;
    boolean consumed = true;
    String list[] = null;

    public DiskIterator(String d, String filter, boolean recurse,
                        boolean dirs, boolean matchdirs)
    {
        File df = new File(d);
        try {
            this.dir = df.getCanonicalPath();
        } catch (Exception e) {
            System.err.println(messages[3]); // fall back to the absolute path
            this.dir = df.getAbsolutePath();
        }
        this.currdir = new String(this.dir);
        for(int i = 0; i < MAX_RECURSE; i++)
            pos[i] = 0;
        this.filter  = new String(filter);
        this.recurse = recurse;
        this.dirs    = dirs;
        this.matchdirs = matchdirs;
        File f = new File(dir);
        this.list = f.list();
        if(DEBUG) {
            try {
                System.out.print(messages[6] +
                                 f.getCanonicalPath());
            } catch (Exception e) {
                System.err.println
                    (messages[3]);
                System.out.println(messages[4] +
                                   f.getAbsolutePath());
            }
            System.out.print((recurse?messages[0]:""));
            System.out.print((dirs?messages[7]:""));
            System.out.print((matchdirs?messages[2]:""));
            System.out.print(messages[1] + list.length);
            System.out.println(messages[5]);
            System.out.println(messages[8] +
                filter);
        }
    }
    /** These two are required by java.util.Enumeration **/
    public Object nextElement() {
        if (consumed) doNext();
        consumed = true;
        return nextFile;
    }
    public boolean hasMoreElements() {
        if (consumed) doNext();
        return hasMore;
    }
    /** Internal function used to get the next filename **/
    private void doNext() {
        if (DEBUG) System.out.println(messages[11] + currdir);
        while ((hier != -1) && (consumed)) {
          if(DEBUG) System.out.println(messages[10] + currdir);
          if(DEBUG) System.out.println(messages[9] + Integer.toString(hier));
          if(DEBUG) System.out.println(messages[8] + filter);
          if(DEBUG) System.out.println(messages[13] + Integer.toString(pos[hier]));
          if (pos[hier] != list.length) {
              String n = list[pos[hier]];
              File f = new File(currdir+File.separator+list[pos[hier]]);
              if (DEBUG) System.out.println(messages[12] + currdir+File.separator+list[pos[hier]]);
            if (f.isDirectory()) { // if f is a directory
            if (!recurse && !dirs) {
                    pos[hier] += 1;                    // no recursion, no directories - so go to the next one
                } else if ( recurse && !dirs) {
                    try {
                        currdir =f.getCanonicalPath(); // recursion, but no DIR output
                    } catch (Exception e) {
                        System.err.println(messages[3]);
                        currdir = f.getAbsolutePath()  ;
                    }
                    pos[hier] += 1;
                    hier++;
                    pos[hier] = 0;
                    list = (new File(currdir)).list();
                } else if(!recurse && dirs) {           // !recurse & dirs
                    pos[hier] += 1;                    // no recursion, directory is output
                    this.nextFile = f;
                    consumed = false;                  // got one
                    this.hasMore = true;
                } else {            // we are recursing and the dirs flag is set, dir output
                    try {
                        currdir =f.getCanonicalPath(); // recursion and DIR output
                    } catch (Exception e) {
                        currdir = f.getAbsolutePath();
                    }
                    pos[hier] += 1;
                    this.nextFile = f;                 // report the directory itself
                    consumed = false;
                    this.hasMore = true;
                    hier++;                            // the next call continues inside it
                    pos[hier] = 0;
                    list = (new File(currdir)).list();
                    return;          // we got a dir + recursion + dirs option
                }
              } else {
                boolean t = false;
                int fs = 0;
                if(matchdirs) {
                    t = match(new String(filter), f.getPath());
                } else {
                    t = match(new String(filter), f.getName());
                }
                if(t) {
                        pos[hier] += 1;
                        this.nextFile = f;
                        consumed = false;
                        this.hasMore = true;
                        return;
                        }
                    pos[hier] += 1;
                }
          } else { /* come back up */
              hier--;
              if (hier < 0) break;
            // work on the next level up
            if (currdir.endsWith(File.separator)) {
              currdir = currdir.substring(0,currdir.length() - File.separator.length());
            }
            currdir = currdir.substring(0,currdir.lastIndexOf(File.separator));
            list = (new File(currdir)).list();
              }
        }
        if (hier == -1) {
          this.nextFile = null;
          this.hasMore = false;
          consumed = false;
        }

    }
    /**
     * This method does a pattern match on a wildcard string.
     * '?' matches one character, '*' any sequence, '|' separates alternatives.
     **/
    public boolean match(String pattern, String test)
    {
        int rseek = 0;             // pattern offset
        int tseek;                 // test string offset
        String e, f;
        while (true) {
          tseek = 0;      // each alternative is tried against the whole test string
          while (true) {
            boolean a = tseek >= test.length();
            boolean b = (rseek >= pattern.length() || (pattern.charAt(rseek) == '|'));
            if(a && b) return true;
            if (a || b) break;    // only one of them is exhausted: no match
            if (pattern.charAt(rseek) != '?') {
              if(pattern.charAt(rseek) == '*') {
                ++rseek;
                for(int i = test.length();i>=tseek;--i) {
                  e = pattern.substring(rseek);
                  f = test.substring(i);
                  if(match (e, f)) {
                    return true;
                  }
                }
                break;
              }
              if (pattern.charAt(rseek) != test.charAt(tseek)) {
                break;    // failure if we get here
              }
            }
            ++rseek; ++tseek;            // increment both
          }
          // try the next alternative, if any
          rseek = pattern.indexOf('|',rseek);
          if(rseek == -1) {
              return false;
          }
          rseek += 1;
        }
    }
    private static final String[] messages = {
      xorCharsToString(toXorChars("")),
      xorCharsToString(toXorChars("")),
      xorCharsToString(toXorChars("")),
      xorCharsToString(toXorChars("")),
      xorCharsToString(toXorChars("")),
      xorCharsToString(toXorChars("")),
      xorCharsToString(toXorChars("")),
      xorCharsToString(toXorChars("")),
      xorCharsToString(toXorChars("")),
      xorCharsToString(toXorChars("")),
      xorCharsToString(toXorChars("")),
      xorCharsToString(toXorChars("")),
      xorCharsToString(toXorChars("")),
      xorCharsToString(toXorChars(""))
      };
      private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        char bar = (char) ':';
        if (chars.length == 1) {
          chars[0] = (char) (bar ^ chars[0]);
        }
        return chars;
      }
      private static String xorCharsToString(char[] array) {
        final int size = array.length;
        for (int j1 = 0; j1 < size; ++j1) {
          switch (j1 % 5) {
            case 0: array[j1] = (char) (array[j1]^ 0x0042); break;
            case 1: array[j1] = (char) (array[j1]^ 0x001d); break;
            case 2: array[j1] = (char) (array[j1]^ 0x004f); break;
            case 3: array[j1] = (char) (array[j1]^ 0x0010); break;
            default: array[j1] = (char) (array[j1]^ 0x003a); break;
          }
        }
        return new String(array).intern();
      }

}
