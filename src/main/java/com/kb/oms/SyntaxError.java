/*
 * Reports a reader syntax error together with its line, which is given directly or read from a
 * LineNumberReader; for any other Reader the line stays 0.
 */
package com.kb.oms;

import com.kb.util.LineNumberReport;

import java.io.LineNumberReader;
import java.io.Reader;

public class SyntaxError
  extends KifReaderException
  implements LineNumberReport {
  private int line;

  public SyntaxError(int line, String msg) {
    super(msg);
    this.line = line;
  }
  public SyntaxError(Reader r, String msg) {
    super(msg);
    if (r instanceof LineNumberReader){
      // The +1 is needed because LineNumberReader counts lines from 0, while the line reported
      // here counts from 1.
      this.line = ((LineNumberReader) r).getLineNumber() + 1;
    }
  }
  public int getLine() { return line; }
  public int getLineNumber() { return line; }
} // end class SyntaxError
