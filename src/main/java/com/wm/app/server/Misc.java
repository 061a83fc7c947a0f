/*
 * Static helpers that build file names and classpath strings from file system locations. The
 * classpath helpers look at the file system, so their results depend on which files exist when
 * they are called.
 */
package com.wm.app.server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

class Misc implements ServerConstants {

  /**
   * Puts FILE_SEPARATOR between the parts and none at the end; a, bin and x give a, bin and x
   * separated by it.
   */
  public static String composeFilename(String... items) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < items.length; i++) {
      sb.append(items[i]);
      if (i+1 < items.length)
        sb.append(FILE_SEPARATOR);
    }
    return sb.toString();
  }

  /**
   * Compute a classpath ignoring directories.
   */
  static String[] computeClasspath(String location) {
    List<String> cp = new ArrayList<String>();
    computeClasspath(location, cp);
    return cp.toArray(new String[cp.size()]);
  }

  public static boolean isArchiveFile(File entry) {
    return (entry.isFile() && (entry.getName().endsWith(".jar") || entry.getName().endsWith(".zip")));
  }

  /**
   * A plain file is added whatever its extension; a directory contributes only its direct .jar and
   * .zip files, not subdirectories, and a missing path adds nothing because listFiles returns
   * null.
   */
  static void computeClasspath(String location, List<String> cp) {
    File fd = new File(location);
    if (fd.isFile())
      cp.add(fd.getAbsolutePath());
    else {
      File[] entries = fd.listFiles();
      if (entries != null) {
        for (File entry : entries)
          if (isArchiveFile(entry))
            cp.add(entry.getAbsolutePath());
      }
    }
  }

  /**
   * Every entry, the last one included, is followed by PATH_SEPARATOR.
   */
  static String toLexicalForm(String[] cps) {
    StringBuilder sb = new StringBuilder();
    for (int i=0; i < cps.length; i++) {
      sb.append(cps[i]);
      sb.append(PATH_SEPARATOR);
    }
    return sb.toString();
  }

  static String toLexicalForm(List<String> cps) {
    return toLexicalForm(cps.toArray(new String[cps.size()]));
  }

  static String addTrailingSlashesInClasspath(String cp) {
    // The tokenizer drops empty entries, and existing directories get File.separator appended; on
    // Unix lib:x.jar with lib a directory gives lib/:x.jar: with a trailing separator.
    StringTokenizer st = new StringTokenizer(cp, File.pathSeparator);
    StringBuilder sb = new StringBuilder();
    while (st.hasMoreElements()) {
      String s = st.nextToken();
      File f = new File(s);
      sb.append(s);
      if (f.exists() && f.isDirectory()) {
        sb.append(File.separator);
      }
      sb.append(File.pathSeparator);
    }

    return sb.toString();
  }
}
