package com.kb.logic.util;

import com.kb.logic.LogicError;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StreamTokenizer;
import java.util.Stack;

/** A StreamTokenizer extension for parsing logic sentences, with
 *  a stack of pushed back tokens and lookahead.
 */
public class LogicTokenizer extends StreamTokenizer {
  /**
   * Token types are negative so they cannot clash with character codes or StreamTokenizer's own
   * TT_ values.
   */
  public static final int TT_QUOTED_1 = -510;
  public static final int TT_QUOTED_2 = -511;
  // The user Variable symbol token type, begins with an 
  // upper case letter, which is captured in sval
  public static final int TT_VAR = -512;
  public static final int TT_ARRAY_BEG = -513;
  public static final int TT_ARRAY_END = -514;
  // Sequence Variables start with '@': symbol is captured in sval
  public static final int TT_SVAR = -515;

  /**
   * Stack of ParseState; the top entry is what nextToken returns next.
   */
  protected final Stack pushed = new Stack();

  public LogicTokenizer(Reader rs) {
    super(rs);
    defineSyntax();
  }

  protected void defineSyntax() {
    // Every character starts out ordinary, so only those set here get special roles; '[' and ']'
    // stay ordinary and are retyped later.
    resetSyntax();
    eolIsSignificant(false);
    parseNumbers();
    quoteChar('"');
    quoteChar('\'');
    wordChars('\\', '\\');
    wordChars('=', '=');
    wordChars('a', 'z');
    wordChars('A', 'Z');
    wordChars('_', '_');
    // '@' is a word char so "@x" arrives as one word and can become TT_SVAR.
    wordChars('@', '@');
    commentChar('%');
    slashStarComments(true);
    whitespaceChars(0, ' ');
    ordinaryChar('(');
    ordinaryChar(')');
    ordinaryChar(':');
    // Making '.' ordinary stops it starting a number, so a lone '.' is its own token.
    ordinaryChar('.');
    ordinaryChar('!');
    ordinaryChar(';');
    ordinaryChar(',');
    ordinaryChar('|');
  }

  // Push the current token state so the next 'nextToken' returns it again.
  public void pushBack() {
    // Unlike StreamTokenizer's single pushBack, this stacks, so several tokens can be pushed back
    // in turn.
    pushed.push(capture_state());
  }

  protected void unPush() {
    ParseState npop = (ParseState)pushed.pop();
    ttype = npop.tt;
    sval = npop.sv;
    nval = npop.nv;
  }

  // "peek with one token lookahead"
  public int peek() {
    return peek(1);
  }

  /**
   * distAhead must be at least 1, since only reaching 1 ends the recursion. Reads that many
   * tokens, returns the last one's type and pushes all of them back.
   */
  public int peek(int distAhead) {
    int ttp = nextToken();
    ParseState ps = capture_state();
    if (distAhead != 1) {
      ttp = peek(distAhead - 1);
    }
    // Pushed after the deeper call, so the nearest token ends on top and tokens are reread in
    // input order.
    pushed.push(ps);
    return ttp;
  }

  protected ParseState capture_state() {
    return new ParseState(ttype, sval, nval);
  }

  // Pushed back tokens are returned first, before reading further input.
  public int nextToken() {
    try {
      // Pushed tokens were already retyped, so handleSpecialTokenTypes is not run on them again.
      if (!pushed.isEmpty()) {
        unPush();
      } else {
        super.nextToken();
        handleSpecialTokenTypes();
      }
    } catch(IOException ex) {
      ex.printStackTrace();
      throw new LogicError("Caught IOException: " + ex);
    }

    return ttype;
  }

  /**
   * True only for whole, non-negative values: 3.0 yes, 2.5 and -1.0 no.
   */
  private boolean is_nnint(double n) {
    int iton = (int)n;
    return iton == n && iton >= 0;
  }


  // Use sval string to distinguish user variables from symbols.
  // User Variables are distinguished by either having an upper case
  // or an '_' start character. All else is not a var.
  protected void handleSpecialTokenTypes() {
    switch(ttype) {
      case TT_WORD:
        if (isVarSval()) {
          ttype = TT_VAR;
        } else if (isSeqVarSval()) {
          ttype = TT_SVAR;
        }
        break;
      // StreamTokenizer reports a quoted string with the quote char as ttype; each quote style
      // gets its own type.
      case '\"':
        ttype = TT_QUOTED_2;
        break;
      case '\'':
        ttype = TT_QUOTED_1;
        break;
      case '[':
        ttype = TT_ARRAY_BEG;
        break;
      case ']':
        ttype = TT_ARRAY_END;
        break;
    }
  }

  protected boolean isVarSval() {
    return sval != null && sval.length() > 0 &&
      (Character.isUpperCase(sval.charAt(0)) || sval.charAt(0) == '_') ;
  }

  protected boolean isSeqVarSval() {
    return sval != null && sval.length() > 0 && sval.charAt(0) == '@';
  }

  public class ParseState implements Serializable {
    public int tt;
    public String sv;
    public double nv;

    public ParseState(int tt, String sv, double nv) {
      this.tt = tt;
      this.sv = sv;
      this.nv = nv;
    }
  }

}
