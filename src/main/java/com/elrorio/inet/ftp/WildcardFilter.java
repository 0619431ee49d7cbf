package com.elrorio.inet.ftp;

import java.util.Vector;

public class WildcardFilter {

   private static final String WILDCARD = "*";
   private final String pattern;

   public WildcardFilter(String pattern) {
      this.pattern = (pattern.length() != 0) ? pattern : WILDCARD;
   }

   /**
    * Filters on the given vector to extract the files that match the
    * specified filename pattern.
    *
    * @param files FtpFile objects to filter.
    * @return A filtered list of FtpFile objects.
    */
   public Vector filter(Vector files) {
      Vector vec = new Vector();

      for (int i = 0; i < files.size(); i++ ) {
         FtpFile file = (FtpFile)files.elementAt(i);

         if (matches(file.getName())) {
            vec.addElement(file);
         }
      }

      return vec;
   }

   private boolean matches(String key) {
      final int keyword = pattern.indexOf(WILDCARD);
      if (keyword != -1) {
         final String prefix = pattern.substring(0, keyword);
         final String suffix = pattern.substring(keyword + WILDCARD.length());
         return key.length() >= prefix.length() + suffix.length() && key.startsWith(prefix) && key.endsWith(suffix);
      }
      return key.equals(pattern);
   }

}
