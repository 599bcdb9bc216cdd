package com.kb.util.io;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import javax.swing.JFileChooser;

/** file helpers */
public class Misc {

  /** closes r if there is one, ignoring errors */
  public static void close(Reader r) {
    if (r == null) { return; }
    try { r.close(); }
    catch (IOException e) { }
  }

  /** closes w if there is one, ignoring errors */
  public static void close(Writer w) {
    if (w == null) { return; }
    try { w.close(); }
    catch (IOException e) { }
  }

  public static LineNumberReader openLNR(File f) throws IOException {
    return new LineNumberReader(new FileReader(f));
  }

  /** opens a buffered PrintWriter on f.
   * @exception Error when f cannot be written
   */
  public static PrintWriter openPW(File f) {
    try {
      return new PrintWriter(new BufferedWriter(new FileWriter(f)));
    }
    catch (IOException e) {
      throw new Error("cannot write " + f + ": " + e.getMessage());
    }
  }

  /** asks the user for a file to save to (save) or to open (!save).
   * @return the file, or null when cancelled
   */
  public static File selectFile(boolean save, String title) {
    JFileChooser fc = new JFileChooser();
    fc.setDialogTitle(title);
    int ret = save ? fc.showSaveDialog(null) : fc.showOpenDialog(null);
    return (ret == JFileChooser.APPROVE_OPTION) ? fc.getSelectedFile() : null;
  }
}
