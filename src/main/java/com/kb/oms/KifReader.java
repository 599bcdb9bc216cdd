/*
 * Turns a character stream of parenthesised KIF text into Java objects. A list becomes a Structure
 * whose first element is the functor. A quote becomes a "quote" Structure and a string literal a
 * "qstr" Structure. A "#\" token becomes a Character, "#t" and "#f" become Booleans, and integers
 * become Integers. Symbols starting with "?" or "@" are wrapped as "ivar" or "svar" Structures.
 * token0 reads through a PushbackReader over a LineNumberReader and shares a one-token pushback
 * slot with list() and getLineNumber(). readExpr returns the shared eof sentinel once input is
 * exhausted.
 */
package com.kb.oms;

import com.kb.xsb.Structure;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.Vector;

public class KifReader {

    /**
     * Holds one unread character, used to give back the delimiter that ends a symbol or the
     * character peeked after ','.
     */
    protected PushbackReader is;
    
    /**
     * Sits under the PushbackReader so it counts every character read; SyntaxError and
     * getLineNumber take their line from it.
     */
    protected LineNumberReader lnr;

    public int getLineNumber() {
        // Reading and pushing back the next token skips any whitespace and ';' comments first, so
        // the count reflects where the next expression lies rather than where the last one ended;
        // any exception, including end of input, is ignored.
        try {
            pushback(token());
        }
        catch (Exception ex) {}
        // LineNumberReader counts from zero, so one is added to give a one-based line.
        return lnr.getLineNumber() + 1;
    }

    public KifReader(Reader is) {
        // The LineNumberReader must wrap the raw reader and the PushbackReader wrap it in turn, so
        // that every read goes through is and is still counted.
        this.lnr = new LineNumberReader(is);
        this.is = new PushbackReader(lnr);
    }
    
    static boolean isEOL(int b) {
        return ((b == '\r') || (b == '\n'));
    }

    static boolean isWhiteSpace(int b) {
        return ((b == ' ') || (b == '\t') || (isEOL(b)));
    }

    boolean isEof(int b) {
        return b == -1;
    }

    /**
     * Only these characters end a bare symbol; quote, comma and '#' do not, so "a'b" is read as
     * one token.
     */
    boolean isDelimiter(int n) {
        return isWhiteSpace(n) || isEof(n) || n == ')' || n == '(' || n == '"' || n == ';';
    }

    boolean isDecimalDigit(int n) {
        switch (n) {
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
            return true;
        }
        return false;
    }

    /**
     * One slot only: a second pushback before a read replaces the first token.
     */
    private String pushback_token = null;

    void pushback(String tok) {
        pushback_token = tok;
    }

    String token()
            throws IOException, EndOfStreamException, SyntaxError {
        String s = token0();
        return s;
    }

    String token0()
            throws IOException, EndOfStreamException, SyntaxError {
        // A token that was pushed back is served before any new character is read.
        if (pushback_token != null) {
            String token = pushback_token;
            pushback_token = null;
            return token;
        }
        while (true) {
            int b = is.read();
            switch (b) {
            case -1:
                throw new EndOfStreamException();
            case '(':
                return "(";
            case ')':
                return ")";
            case '\'':
                return "'";
            case '"':
                return "\"";
            // A comment runs to the end of the line and is then skipped; if input ends inside it,
            // EndOfStreamException is thrown just as at plain end of input.
            case ';':                /* comment */
                do {
                    b = is.read();
                    if (b == -1)
                        throw new EndOfStreamException();
                }
                while ((b != '\n') && (b != -1));
                continue;
            // '#' is joined with exactly one following character, giving tokens such as "#t", "#f"
            // or "#\"; for "#\a" the token is "#\" and character() reads the "a".
            case '#':
                b = is.read();
                if (isEof(b))
                    return "#";
                return "#" + (char) b;
            case '.':
                return ".";

            case '`':
                return "`";
            case ',':
                // Looks one character ahead to recognise ",@"; any other character is unread so
                // the next token starts with it.
                b = is.read();
                if (b == -1)
                    throw new SyntaxError(lnr, "Unexpected end of file");
                if (b == '@') {
                    return ",@";
                }
                is.unread(b);
                return ",";
            default:
                if (isWhiteSpace(b))
                    continue;
                StringBuffer s = new StringBuffer();
                if (b == ')')
                    throw new SyntaxError(lnr, "Unbalanced parentheses");

                // Gathers characters up to a delimiter, which is unread so it starts the next
                // token; "foo)" yields "foo" and then ")".
                do {
                    s.append((char) b);
                    b = is.read();
                    if (isEof(b))
                        break;
                }
                while (!isDelimiter(b));
                if (!isEof(b))
                    is.unread(b);
                String ident = s.toString();
                return ident;
            }
        }
    }

    public Object readExpr() throws IOException,
            SyntaxError {
        try {
        // Only this method turns end of stream into the eof sentinel; inside a list the same end
        // of stream becomes a SyntaxError.
        String b = token();
        if (b.equals("("))
            return list();
        if (b.equals("#t"))
            return Boolean.TRUE;
        if (b.equals("#f"))
            return Boolean.FALSE;
        // "+", "-" and "..." are matched before the numeric test below, so they come back as plain
        // symbols.
        if (b.equals("+"))
            return "+";
        if (b.equals("-"))
            return "-";
        if (b.equals("..."))
            return "...";
        if (b.equals("'"))
            return quoted_symbol();
        if (b.equals("\""))
            return string();
        if (b.startsWith("#\\"))
            return character();
        // Tokens that start with a digit, a sign or '#' go to number(); those Integer.parseInt
        // rejects, such as "3.5", come back unchanged as strings.
        if (isDecimalDigit(b.charAt(0)) || b.startsWith("+") || b.startsWith("-")
                || b.startsWith("#")) {
            return number(b);
        }
        if (b.equals(")"))
            throw new SyntaxError(lnr, "Unbalanced parentheses");
        // The prefix stays in the name: "?x" becomes Structure("ivar", "?x").
        if (b.startsWith("?"))
            return new Structure("ivar", b);
        if (b.startsWith("@"))
            return new Structure("svar", b);
        return b;
        } catch (EndOfStreamException e) {
            return eof;
        }
    }

    Object number(String num) {
        try {
            return new Integer(Integer.parseInt(num));
        } catch (NumberFormatException e) {
            return num;
        }
    }

    Object quoted_symbol() throws IOException,
            SyntaxError {
        // The expression after the quote, which may be a whole list, becomes the single argument.
        return new Structure("quote", readExpr());
    }

    /**
     * Called after "(" has been read. "()" gives null and "(. x)" gives x itself. Otherwise the
     * first element is the functor and the rest are the arguments up to ")": "(p a (q b))" gives
     * p(a, q(b)) and "(p)" gives p with no arguments.
     */
    Object list() throws IOException,
            EndOfStreamException, SyntaxError {
        try {
        String b = token();
        if (b.equals(")"))
            return null;
        else if (b.equals(".")) {
            Object val = readExpr();
            if (!token().equals(")"))
                throw new SyntaxError(lnr, "Only 1 token permitted after dot");
            return val;
        } else {
            // The token goes back so readExpr can read it in full, which lets the functor itself
            // be a nested list.
            pushback(b);
            Object functor = readExpr();
            Vector v = new Vector();
            while (true) {
                String tok = token();
                if (tok.equals(")")) {
                    Object[] args = new Object[v.size()];
                    v.copyInto(args);
                    return new Structure(functor,args);
                }
                else {
                    // Each argument is read the same way, so nested lists recurse through readExpr
                    // and list().
                    pushback(tok);
                    v.addElement(readExpr());
                }
            }
        }
        } catch (EndOfStreamException e) {
            // Input that ends before the closing ")" is reported with the current line.
            throw new SyntaxError(lnr, "File ends unexpectedly");
        }
    }

    /**
     * Reads raw characters after the opening quote. A backslash takes the next character
     * literally, so \" gives a quote and \n gives the letter n. End of input returns eof instead
     * of raising an error.
     */
    Object string() throws IOException {
        String s = new String();
        while (true) {
            int b = is.read();
            if (b == -1)
                return eof;
            else if (b == '"')
                return new Structure("qstr", s);
            else if (b == '\\') {
                b = is.read();
                if (b == -1)
                    return eof;
                s = s + (char) b;
            } else
                s = s + (char) b;
        }
    }

    /**
     * Reads the name after "#\" up to a delimiter: "#\a" gives 'a', "#\space" gives ' ',
     * "#\newline" gives '\n', and "#\ab" is a SyntaxError.
     */
    Object character() throws IOException, SyntaxError {
        String s = new String();
        int b = is.read();
        while (!isDelimiter(b)) {
            s += (char) b;
            b = is.read();
        }
        if (!isEof(b))
            is.unread(b);
        if (s.equals("space"))
            return new Character(' ');
        if (s.equals("newline"))
            return new Character('\n');
        if (s.length() > 1)
            throw new SyntaxError(lnr, "Invalid character " + s);
        return new Character(s.charAt(0));
    }

    /**
     * Compared by identity to signal end of input, so it can never be confused with any parsed
     * value.
     */
    public static final Object eof = new Object();
}
