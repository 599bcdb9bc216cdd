package com.kb.kbddutil;

import java.io.EOFException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.BitSet;

/**
 * Splits Prolog text into tokens.
 */
class PrologLexer {
    LineNumberReader lnr;
    PushbackReader r;
    
    PrologLexer(Reader source) {
       lnr = new LineNumberReader(source);
       r = new PushbackReader(lnr, 2);
       symbolChars.set('+');
       symbolChars.set('-');
       symbolChars.set('*');
       symbolChars.set('/');
       symbolChars.set('\\');
       symbolChars.set('^');
       symbolChars.set('<');
       symbolChars.set('>');
       symbolChars.set('=');
       symbolChars.set('`');
       symbolChars.set('~');
       symbolChars.set(':');
       symbolChars.set('.');
       symbolChars.set('?');
       symbolChars.set('@');
       symbolChars.set('#');
       symbolChars.set('$');
       symbolChars.set('&');
    }

    final BitSet symbolChars = new BitSet();
    final BitSet punctuationChars = new BitSet();
    {
       punctuationChars.set('%');
       punctuationChars.set('(');
       punctuationChars.set(')');
       punctuationChars.set(',');
       punctuationChars.set('[');
       punctuationChars.set(']');
       punctuationChars.set('{');
       punctuationChars.set('|');
       punctuationChars.set('}');
    }

    private boolean pushback = false;
    public Object val = null;
    
    public void pushBack() {
       pushback = true;
    }
    
    /** A word is a <em>number</em>, a quoted atom, a punctuation character,
       <P>or an <em>atom</em>, which is:
       <br>
       <ul>
       <li> a letter followed by alphanumerics, OR
       <li> a symbol followed by symbols (#$&+-./:<=>?@\^`~) chars
       </ul>
       <p>Comments start with % or // and run to the end of the line;
       /* ... *&#47; comments are skipped as well.
       <p>Throws an EOFException when there are no more words.
       @return the returned Object represents ONE TOKEN
    */
    Object nextWord() throws IOException {
       // if pushback is set, then clear the flag and return the value
       if (pushback) { pushback = false; return val; }
       int c;
       c = r.read();
       loop:
       for(;;) { 
          if (c == -1) throw new EOFException();
          // handle quotes
          if (c == '\'') {
             int c1;
             StringBuffer s = new StringBuffer();
             while ((c = r.read()) != -1) {
                if (c == '\'') {
                   if ((c1 = r.read()) != '\'') {
                      if (c1 != -1) r.unread(c1);
                      break;
                   }
                }
                s.append((char)c);
             }
             if (c == -1) {
                throw new PrologSyntaxError(this, "Unterminated string");
             }
             return val = new Quote(s.toString());
          } else if (c == '%') {
             skipUntilEndOfLine();
          }
          else if (c == '/') {
             int c1;
             if ((c1 = r.read()) == '*') {
                boolean starSeen = false; 
                for (;;) {
                   c = r.read();
                   if (c == '*') starSeen = true; 
                   else if (c == '/' && starSeen) {
                      break;
                   } else starSeen = false;
                }
             } 
             else if (c1 == '/') {
                skipUntilEndOfLine();
             }
             else {
                if (c1 != -1) r.unread(c1);
                return readSymbol(c);
             }
          }
          else if (!Character.isWhitespace((char) c)) break loop;
          c = r.read();
       }
       // c is the first character of the token
       if (Character.isDigit((char) c)) {
          StringBuffer s = new StringBuffer();
          s.append((char) c);
          while (
             ((c = r.read()) != -1 && Character.isDigit((char) c)) 
          || c == '.' && digitFollows()
          || c == 'e'
          || c == 'E'
          ) s.append((char) c);
          if (c!=-1) r.unread(c);
          return val = parseNumber(s.toString());
       } else if (punctuationChars.get(c)) {
          return val = new StringBuffer().append((char) c).toString();
       } else if (symbolChars.get(c)) {
          return readSymbol(c);
       } else {
          StringBuffer s = new StringBuffer();
          s.append((char) c);
          while (Character.isJavaIdentifierPart((char) (c = r.read()))) 
             s.append((char) c);
          if (c!=-1) r.unread(c);
          return val = s.toString();
       }
    }

    /** Whether the next character is a digit; it is left unread. */
    boolean digitFollows() throws IOException {
       int c = r.read();
       if (c != -1) r.unread(c);
       return c != -1 && Character.isDigit((char) c);
    }

    public void skipUntilEndOfLine() throws IOException {
       int c;
       while (!(((c = r.read()) == '\n') || (c == '\r') || (c == -1)));
    }
    /** read a Prolog symbol, beginning with <b>c</b>.
     * the symbol is also stored in <b>val</b>
     */
    public Object readSymbol(int c) throws IOException {
       StringBuffer s = new StringBuffer();
       s.append((char) c);
       while ((c = r.read()) != -1 && symbolChars.get(c)) 
          s.append((char) c);
       if (c!=-1) r.unread(c);
       return val = s.toString();
    }
    
    Number parseNumber(String s) {
       try {
          return new Integer(s);
       } catch (NumberFormatException e1) {
          try {
             return new Float(s);
          } catch (NumberFormatException e2) {
             return null;
          }
       }
    }
    
    public int lineno() { return lnr.getLineNumber(); }

    /** This is here to wrap quoted strings so that they aren't
     * confused with unquoted variables.
     */
    class Quote {
          String val;
          Quote (String val) {
             this.val = val;
          }
       }
}
