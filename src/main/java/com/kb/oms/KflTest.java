/*
 * Parses a .kfl resource from the class path and prints each converted expression with its line
 * number. A syntax error is printed with its line and reading goes on, while any other exception
 * stops the run with a stack trace.
 */
package com.kb.oms;

import java.io.InputStreamReader;
import java.io.Reader;

/* 
A test class for <code>KflReader</code>.
*/
class KflTest {
  public static void main(String[] args) {
    try {
      String fname = "com/kb/oms/foo.kfl";

      Reader is = new InputStreamReader(ClassLoader.getSystemResourceAsStream(fname));

    
      KflReader reader = new KflReader(is);

      while(true) {
	try {
	  int line = reader.getLineNumber();
	  Object sent = (Object) KflReader.makeBooleansBinary(reader.readKflExpr());
	    if (sent == KifReader.eof) break;
	    System.out.println(line + ": " + sent);
	}
	catch (SyntaxError e) {
          System.out.println(fname + ":" + e.getLine() + ": " +
		    e.getMessage());
	}
      }
    }
    catch (Exception e) {
        e.printStackTrace();
    }
  }
}
