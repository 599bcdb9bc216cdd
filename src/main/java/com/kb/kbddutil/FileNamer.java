package com.kb.kbddutil;

import java.io.File;

/**
 * Some utilities to help support the use of "installDir" and the
 * databases directory
 *
 */
public class FileNamer
{
   public static String name (String relativePath)
   {
      return name(KBProperties.get("com.kb.installDir"), relativePath);
   }
   
   /**
    * An absolute path is returned as is; otherwise dir and the path are joined with the platform
    * separator, so "/opt" and "kb0" give "/opt/kb0" on Unix.
    */
   public static String name (String dir, String relativePath)
   { File f = new File(relativePath);
      if (f.isAbsolute())
      { return relativePath;  
      }
      return dir + File.separator + relativePath;
   }
}
