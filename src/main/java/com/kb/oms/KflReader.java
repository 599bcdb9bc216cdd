/*
 * Reads KFL text on top of KifReader. readKflExpr turns a line that opens with a colon token into
 * a directive Structure and otherwise defers to readExpr. makeBooleansBinary is then applied to
 * each result to rewrite and/or into nested binary forms and quantifier variable lists into List
 * chains.
 */
package com.kb.oms;

import com.kb.xsb.List;
import com.kb.xsb.Structure;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/*

The KFL parser builds on the KIF parser, adding the following:
	
  (1) binary forms for the list constructors 'and' and 'or',
  (2) uniform variable lists for 'exists' and 'forall', and
  (3) recognition of KFL directives.

Directives are prefixed with the colon (:) character and take
the rest of the line as their arguments.

*/


public class KflReader extends KifReader {
  public KflReader(Reader is) {
    super(is);
  }

  /**
   * Works through every argument recursively. (and a b c) becomes (and a (and b c)): n starts at
   * 2, pairs b with c, then wraps a around the result. An empty and/or becomes the string "true",
   * and a one-argument one is replaced by that argument.
   */
  public static Object makeBooleansBinary(Object form) throws SyntaxError {
    if (!(form instanceof Structure)) return form;
    Structure s = (Structure) form;
    Object functor = s.functor();

    if (functor.equals("and") || functor.equals("or")) {
      if (s.arity() == 0) return "true";
      if (s.arity() == 1) return s.arg(0);
      int n = s.arity() - 1;
      Structure result = new Structure(functor,
                           makeBooleansBinary(s.arg(n - 1)),
                           makeBooleansBinary(s.arg(n)));
      n -= 2;
      while (n >= 0)
        result = new Structure(functor,
                   makeBooleansBinary(s.arg(n--)),
                   result);
      return result;
    } else if (functor.equals("forall") || functor.equals("exists")) {
      // The variable list must have been read as a Structure; the line in the error is -1.
      if (s.arg(0) instanceof Structure) {
        Object varlst = processQuantifier(s);
        return varlst;
      } else {
        throw new SyntaxError(-1, "Invalid arg list " + s);
      }
    } else {
      Object[] args = new Object[s.arity()];
      for (int i = 0; i < args.length; i++)
        args[i] = makeBooleansBinary(s.arg(i));
      return new Structure(functor, args);
    }
  }

  /**
   * The variable list arrives as a Structure whose functor is the first spec and whose arguments
   * are the rest. Building from the last one back keeps their order, so specs f, a1, a2 yield
   * List(f, List(a1, List(a2, null))). The body arguments are converted too.
   */
  static Object processQuantifier(Structure s) throws SyntaxError {
    Structure varspecs = (Structure) s.arg(0);
    int n = varspecs.arity() - 1;
    List result = null;
    while (n >= 0) {
      result = new List(processVarSpec(varspecs.arg(n)), result);
      --n;
    }
    result = new List(processVarSpec(varspecs.functor()), result);

    Object[] args =  new Object[s.arity()];
    args[0] = result;
    for (int i = 1; i < args.length; i++)
      args[i] = makeBooleansBinary(s.arg(i));

    return new Structure(s.functor(), args);
  }

  /**
   * A bare variable is a zero-arity Structure and becomes its functor, and ivar and svar forms
   * stay whole. (v t) becomes ','(v, t) with t converted, and more than one argument is an error.
   */
  static Object processVarSpec(Object form) throws SyntaxError {
    if (!(form instanceof Structure))
      throw new SyntaxError(-1, "Invalid var spec " + form);
    Structure s = (Structure) form;
    Object functor = s.functor();
    if (s.arity() == 0)
      return functor;
    else if (functor.equals("ivar") || functor.equals("svar"))
      return s;
    else if (s.arity() == 1)
      return new Structure(",", functor, makeBooleansBinary(s.arg(0)));
    else
      throw new SyntaxError(-1, "Invalid variable list " + s);
  }

  /**
   * After a colon token, every expression up to the end of the line becomes an argument. An
   * argument may itself run onto later lines, since only the gaps between arguments are checked.
   * End of stream gives the shared eof value.
   */
  public Object readKflExpr() throws KifReaderException, IOException {
    try {
      String word = token();
      if (word.startsWith(":")) {
        String functor = word;
        // process 0-or-more args
        Vector args = new Vector();
        while (!findEol())
          args.addElement(readExpr());
        Object[] args2 = new Object[args.size()];
        args.copyInto(args2);
        return new Structure(functor, args2);
      }
      pushback(word);
      return readExpr();
    }
    catch (EndOfStreamException ex) {
      return eof;
    }
  }

  /**
   * Skips spaces; end of line, end of stream, 65535 or a ';' comment (consumed to the end of line)
   * all count as the end. Any other character is pushed back and false is returned.
   */
  boolean findEol() throws IOException {
    while (true) {
      int ch = is.read();
      if (isEOL(ch) || ch == -1 || ch == 65535) return true;
      if (ch == (int) ';') {
        // read past the end of line
        do {
          ch = is.read();
        }
        while (!isEOL(ch) && ch != -1);
        return true;
      }
      if (!isWhiteSpace(ch)) {
        is.unread(ch);
        return false;
      }
    }
  }
}
