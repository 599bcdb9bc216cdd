/*
 * Accepts only names that are directories under dir, logging each check to standard output.
 */
package com.kb.util.gui;

import java.io.File;
import java.io.FilenameFilter;

public class DirnameOnly implements FilenameFilter {
  
  public boolean accept(File dir, String name) {
    File f = new File(dir, name);
    boolean dummy = f.isDirectory();
    System.out.println("testing " +dir + ", " +name +": " +dummy);
    return dummy;
  }
}
