/*
 * Builds an Emacs-style TAGS file in the current directory from .kfl sources given as files or
 * directories. Each file is scanned line by line for lines beginning :Type, :Fun, :Const or :Pred,
 * and the following word becomes a tag. A tag keeps its line text, byte offset and line number. A
 * file's entries are written as one section when its end is reached, and the static counter totals
 * tags across files.
 */
package com.kb.apps;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberInputStream;
import java.io.PrintWriter;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class KFLTags {
  static int ntags = 0;
  
  public static void main (String[] args) {
    if (args.length == 0) {
      System.err.println("No input files specified.");
    } else {
      try {
        PrintWriter out = new PrintWriter(new FileWriter("TAGS"));

        for (int i = 0; i < args.length; i++) {
          if (new File(args[i]).isDirectory())
            processDirectory(args[i], out);
          else
            processFile(args[i], out);
        }
        
        out.close();
      } catch (IOException e) {
        System.err.println("TAGS: " + e);
      }
    }
    System.out.println(ntags + " tags generated");
  }

  public static void processDirectory (String dir, PrintWriter out) {
    File f = new File(dir);
    // Only entries directly inside dir whose names end in .kfl are taken; subdirectories are not
    // descended.
    String[] files = f.list(new FilenameFilter() {
      public boolean accept (File dir, String name) {
        return name.endsWith(".kfl");
      }
    });

    for (int i = 0; i < files.length; i++)
      processFile(dir + "/" + files[i], out);
  }

  public static void processFile (String file, PrintWriter out) {
    try {
      InputStream is = new BufferedInputStream(new FileInputStream(file));
      LineNumberInputStream r = new LineNumberInputStream(is);

      Vector entries = new Vector();

      int pos, numChars = 0;
      while (true) {
        // numChars counts every byte read, newlines included, so pos is the line's start offset:
        // the first line starts at 0, and after a 10-byte line plus newline the next starts at 11.
        pos = numChars;
        
        StringBuffer lb = new StringBuffer();
        int n;
        while (true) {
          n = r.read();
          numChars++;
          if (n == '\n' || n == -1)
            break;
          lb.append((char)n);
        }
        String line = lb.toString();

        if (n == -1) {
          StringBuffer sb = new StringBuffer();
          for (int i = 0; i < entries.size(); i++) {
            TagEntry e = (TagEntry) entries.elementAt(i);
            sb.append(e.pat);
            sb.append((char)0x7f);
            sb.append(e.name);
            sb.append((char)1);
            sb.append(Integer.toString(e.line));
            sb.append(',');
            sb.append(Integer.toString(e.pos));
            sb.append('\n');
          }
          // Section header: form feed, newline, file name and the character length of the entry
          // block; each entry is line text, DEL, tag name, SOH, line number, comma, offset.
          out.println("\f\n" + file + "," + sb.length());
          out.print(sb);
          ntags += entries.size();
          return;
        } else {
          StringTokenizer st = new StringTokenizer(line);
          // Blank lines, and a keyword with no following word, make nextToken throw; the empty
          // catch skips them.
          try {
            String cmd = st.nextToken();
            if (cmd.equals(":Type") || cmd.equals(":Fun") ||
                cmd.equals(":Const") || cmd.equals(":Pred")) {
              String word = st.nextToken();
              entries.addElement(new TagEntry(line, word, pos,
                                              r.getLineNumber()));
            }
          } catch (NoSuchElementException e) {
          }
        }
      }
    } catch (Exception e) {
      // An unreadable file is reported and skipped, and none of its entries are written.
      System.out.println(e);
    }
  }

}
