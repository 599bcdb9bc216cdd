/*
 * Prints each expression that a KflReader reads from the file named by the first argument, or from
 * a default path, until KifReader.eof is returned.
 */
package com.kb.oms;

import java.io.FileReader;
import java.io.Reader;

class Test {
  public static void main(String[] args) {
    try {
      Reader is = new FileReader(args.length > 0 ? args[0] : "c:/user/kif/pred.kfl");
      KflReader r = new KflReader(is);
      Object o;
      while ((o = r.readKflExpr()) != KifReader.eof)
	System.out.println(o);
    } catch (Exception e) { e.printStackTrace(); }
  }
} // end class Test
