package com.kb.kbddutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

/* first, read the _kbprops and store all of them into a Properties called masterProps
 * then, read the _kbprops_user and store all of them into a Properties called userProps
 */

public class KBProperties
{
	/**
   * There are really only two property files.  one is authoritative for a project, one is for user preferences.
   * <br> masterPropFile names the (debug) master property file
   * <br> userPropFile names the (operations) user preference file
	 */
   public static final String masterPropFile = "_kbprops", userPropFile = "_kbprops_user";
   
   public static final String apiDir = "apiDir", apiData = "apiData", pkg = "apiPackage";
   
   // This used by the code in here
   public static final String propInfo = "reportProps";
    	
   /**
    * Used by readWholeLine to strip leading whitespace from continuation lines
    */
   private static String whiteSpaceChars = " \t\r\n\f";
    
   /** used by getKeyFromLine */
   private static String separatorChars = "=: \t\r\n\f";

	static Properties masterProps; // knowledgebase master property file
    static Properties userProps; // this is user-maintained properties
    static boolean reportPropInfo;
    static URL userPropURL;
    
/*
* Load the master and the user property files.
*/
static {
   try {
      // the master properties are mandatory.
       masterProps = new Properties();
       URL propertyURL = ClassLoader.getSystemResource(masterPropFile);
       if (propertyURL != null)
       {
          masterProps.load(propertyURL.openStream());
       }
       else
       {
          // A missing master file is reported on stderr, not thrown out of the class initializer,
          // and masterProps stays empty.
          throw new Exception("Cannot find properties: " + masterPropFile);
       }
       // the user properties are optional
       userProps = new Properties();
       userPropURL = ClassLoader.getSystemResource(userPropFile);
       if (userPropURL != null) {
          userProps.load(userPropURL.openStream());
       }
    }catch (Exception ex) {
         System.err.println("An exception occurred while trying to load the KB properties.");
         ex.printStackTrace();
    }
    // Both files are loaded first so this flag can come from either; this lookup itself is never
    // reported, since the flag is still false while it runs.
    reportPropInfo = getBoolean(propInfo);
}

   
   private KBProperties() { }
   
   public static String get(String key) {
      return get( key, "");
   }

   /**
    * Lookup order is system property, then user file, then master file, then dflt; a
    * SecurityException counts as unset.
    */
   public static String get(String key, String dflt) {
      String retval = null;
      try {
      	retval = System.getProperty(key);
      } catch (SecurityException ex) { retval = null; }
      
      if (retval == null)
         retval = userProps.getProperty(key);
      if (retval == null)
         retval = masterProps.getProperty(key,dflt);

      report(key, retval);
      return retval;
   }
   
   public static boolean getBoolean(String key) {
      String s = get(key);
      // Only "true" in any letter case is true; unset keys and every other value are false.
      return s.equalsIgnoreCase("true");
   }
   
   public static Integer getInt(String key) { return getInteger(key); }
   public static Integer getInt(String key, int dflt) { return getInteger(key,dflt); }

   public static int get_int(String key, int dflt)
   { return getInteger(key,dflt).intValue(); }

   public static Integer getInteger(String key) {
      String s = get(key);
      Integer retval = null;
      try {
         // decode also takes hex and octal, so "0x1F" is 31 and "010" is 8; an unset key ("")
         // throws and gives null.
         retval = Integer.decode(s);
      } catch (NumberFormatException e) { retval = null; }
      return retval;
   }
   public static Integer getInteger(String key, int dflt) {
      Integer retval = getInteger(key);
      if (retval == null) retval = new Integer(dflt);
      return retval;
   }
   
   private static void report(String key, String value) {
      if (reportPropInfo) {
         System.out.println("KBProperties: key -" + key + "- value -" + value + '-');
      }
   }
   
   /**
    * This changes only the in-memory user properties; nothing reaches disk until save.
    */
   public static void put(String key, String value) {
      userProps.put(key,value);
   }
   
   public static void put(String key, int value) {
      userProps.put(key,String.valueOf(value));
   }
   
   /**
    * Only a user file that is a plain file URL can be rewritten; one inside a jar cannot.
    */
   public static boolean savable() {
      return (userPropURL != null && userPropURL.getProtocol().equals("file"));
   }

   /**
    * We need to save _kbprops_user.  This saves all keys that start with
    * substr or are substr.  This only saves values that actually
    * changed.
    */
   public static void saveFamily(String substr) {
      Object[] keyObjects = userProps.keySet().toArray();
      Vector keystrs = new Vector();
      for (int i=0; i < keyObjects.length; i++) {
         String key = (String) keyObjects[i];
         // startsWith also matches the key equal to substr.
         if (key.startsWith(substr)) keystrs.add(key);
      }
      String[] keyarr = new String[keystrs.size()];
      for (int i=0; i < keyarr.length; i++)
         keyarr[i] = (String) keystrs.elementAt(i);
      KBProperties.save(keyarr);
   }
   
   /**
    * We need to save _kbprops_user but don't want
    * to copy all the properties over (since that'll change the
    * meaning if some defaults changed) so this will only save the
    * values that have changed.
    */
   public static void save() {
      Object[] keyObjects = userProps.keySet().toArray();
      String[] keystrs = new String[keyObjects.length];
      System.arraycopy(keyObjects, 0, keystrs, 0, keyObjects.length);
      KBProperties.save(keystrs);
   }
   
   /**
    * saves the keys and values in the array, except for those which
    * are still "default" as defined by masterProps.
    * Returns true if successful, false if not.
    */
   public static boolean save(String[] keystrs) {
      if (userPropURL == null) {
         System.out.println("There needs to be a file named " + userPropFile + " somewhere in your classpath.");
	   }

      // Returns false when the user file is missing or not a plain file.
      if (!savable()) {
         return false;
      }
      
      boolean retval = true;
      try {
         // The whole file is read and rebuilt in memory before the writer opens, because opening a
         // FileWriter empties the file.
         BufferedReader reader =
            new BufferedReader(new FileReader(userPropPath()));
         String newContents = processSave(reader, keystrs);
         reader.close();
         FileWriter writer = new FileWriter(userPropPath());
         writer.write(newContents,0,newContents.length());
         writer.close();
      } catch (IOException e) {
         retval = false;
      }
      return retval;
   }
   
   /**
    * returns the local file path of the user property file
    */
   private static String userPropPath() {
      try {
         // toURI decodes escapes such as %20; the getFile fallback keeps them raw.
         return new File(userPropURL.toURI()).getPath();
      } catch (URISyntaxException e) {
         return userPropURL.getFile();
      }
   }

   /**
    * returns a string with the user properties that are different from the values in master
    */
   private static String processSave(BufferedReader reader, String[] keystrs)
      throws IOException {
   
      // Lines keep their order. Comments and keys not being saved are copied as they are, and a
      // continued line is written back joined. A key being saved is rewritten with its current
      // value, or dropped when that equals the master value.
      String lineSeparator;
      
      lineSeparator = System.getProperty("line.separator");

      String s;
      StringBuffer buf = new StringBuffer();
      while ((s = readWholeLine(reader)) != null) {
         if (isCommentOrSpace(s)) {
            buf.append(s);
            buf.append(lineSeparator);					
         } else {
            String key = getKeyFromLine(s);
            if (removeKeyFromArray(key, keystrs)) {
               // get may answer from a system property. masterProps.get gives null for a key the
               // master lacks, so such keys are always written.
               if (!get(key).equals(masterProps.get(key))) {
                  buf.append(key);
                  buf.append('=');
                  buf.append(get(key));
                  buf.append(lineSeparator);
               }
            } else {
               // keys that aren't being saved
               buf.append(s);
               buf.append(lineSeparator);
            }
         }
      }
      boolean first = true;
      for (int i=0; i < keystrs.length; i++) {
         String key = keystrs[i];
         // Keys found in the file were blanked to "" above, so only keys new to the file are
         // appended here.
         if (key.length() > 0 && !get(key).equals(masterProps.get(key))) {
            if (first) {
               buf.append(lineSeparator);
               buf.append("# Other properties...");
               buf.append(lineSeparator);
               first = false;
            }
            buf.append(key);
            buf.append('=');
            buf.append(get(key));
            buf.append(lineSeparator);
         }
      }
      return buf.toString();
   }
   
   /** read a whole line of input (handling `\' and blank lines) */
   private static String readWholeLine(BufferedReader reader) throws IOException {
      String retval = reader.readLine();
      if (retval == null)
         return retval;
      if (isCommentOrSpace(retval))
         return retval; // don't check for continuations.  The next line is on its own.
      
      // \ as last character.
      while (retval.charAt(retval.length() - 1) == '\\') {
         String nextLine;

         String firstLine = retval.substring(0, retval.length() - 1);
         // the continuation line loses its leading whitespace
         nextLine = reader.readLine();
         if (nextLine == null) {
            nextLine = "";
         }
         int startIndex = 0;
         for (startIndex=0; startIndex<nextLine.length(); startIndex++) {
            if (whiteSpaceChars.indexOf(nextLine.charAt(startIndex)) == -1) {
               break;
            }
         }
         nextLine = nextLine.substring(startIndex, nextLine.length());
         retval = firstLine + nextLine;
      }
      return retval;
   }
   
   private static boolean isCommentOrSpace(String line) {
      String commentChars = "#!";
      // The trim check comes first so charAt(0) exists; "#" or "!" counts only as the very first
      // character, not after indentation.
      return line.trim().length() == 0 || (commentChars.indexOf(line.charAt(0)) != -1);
   }
   
   /* return "" if it's a blank line */
   private static String getKeyFromLine(String line) {
      String trimmed = line.trim();
      if (trimmed.length() == 0) {
         return "";
      } else {
         int i;
         // The key ends at the first "=", ":" or whitespace, so "a.b = c" gives "a.b".
         for (i=0; i<trimmed.length(); i++) {
            if (separatorChars.indexOf(trimmed.charAt(i)) != -1) {
               break;
            }
         }
         return trimmed.substring(0, i);
      }
   }
   
   /**
    * Removes the first-occuring instance of key from array keys (by
    * setting that position in the array to "").  Returns true on
    * successful replacement, false if nothing got changed.
    */
   private static boolean removeKeyFromArray(String key, String[] keystrs) {
      // Only the first match is blanked, so if a key appears twice in the file, its second line is
      // copied unchanged.
      for (int i=0; i<keystrs.length; i++) {
         if (keystrs[i].equals(key)) {
            keystrs[i] = "";
            return true;
         }
      }
      return false;
   }
}
