/*
 * Rewrites parenthesized prefix expressions into functor-call syntax on standard output, so that
 * "(f a b)" prints as "f(a, b)" apart from copied whitespace. Input comes from the files named on
 * the command line, or from standard input when none are given. process wraps each reader in a
 * PushbackReader and calls term repeatedly, printing '.' after each call that returns true. term
 * dispatches on the first significant character to structure, number, constant, variable, string
 * or comment, and structure recurses back into term for the name and each argument. All helpers
 * share one pushback reader and push back the character that ended a token, so the caller reads it
 * again.
 */
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;

class CycToPl {
    public static void main (String [] args)
    {
        // A failing file prints its stack trace, and the loop goes on with the next file.
        for (int i = 0; i < args.length; i++) {
            try {
                process(new FileReader(args[i]));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Process stdin unless filenames were provided
        if (args.length == 0) {
            try {
                process(new InputStreamReader(System.in));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static void process (Reader r)
        throws IOException
    {
        PushbackReader pbr = new PushbackReader(r);
        // term returns false only when it reads end of input before anything else. Trace for "(f
        // a)\n": the first call prints "f(a)" and '.'; the second copies the newline, hits end of
        // input and stops, giving "f(a).\n".
        while (term(pbr)) {
            System.out.print('.');
        }
    }

    static boolean term (PushbackReader pbr)
        throws IOException
    {
        // Leading whitespace is copied while atom is false; once a non-whitespace character is
        // printed, the next whitespace or ')' ends the atom.
        boolean atom = false;
        LOOP:
        while (true) {
            int c = pbr.read();
            switch (c) {
            case -1:
                return false;

            case '(':
                // structure consumes through the matching ')', so the atom-ending logic below is
                // not needed.
                structure(pbr);
                return true;

            case ';':
                // A ';' comment becomes a '%' comment, with the rest of the line copied after it.
                System.out.print('%');
                comment(pbr);
                break LOOP;

            case '"':
                string(pbr);
                break LOOP;

            case '?':
                variable(pbr);
                break LOOP;

            case '-':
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
                // The sign or digit is pushed back so that number prints it as part of the
                // numeral.
                pbr.unread(c);
                number(pbr);
                break LOOP;

            case '#':
                constant(pbr);
                break LOOP;

            default:
                if (atom && (c == ')' || Character.isWhitespace((char) c))) {
                    // The terminator is returned to the stream so that structure can see a closing
                    // ')' or copy the whitespace.
                    pbr.unread(c);
                    break LOOP;
                }
                if (!Character.isWhitespace((char) c)) atom = true;
                System.out.print((char) c);
                break;
            }
        }

        return true;
    }

    static void number (PushbackReader pbr)
        throws IOException
    {
        while (true) {
            int c = pbr.read();
            switch (c) {
            // Digits and '-' are copied; any other character ends the numeral and is pushed back.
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
            case '-':
                System.out.print((char) c);
                break;

            default:
                pbr.unread(c);
                return;
            }
        }
    }

    // The '#' has already been consumed; the following identifier is quoted
    static void constant (PushbackReader pbr)
        throws IOException
    {
        int c;
        c = pbr.read(); // Discard the character after '#'

        // The identifier is wrapped in single quotes, so "#$Dog" prints as 'Dog' because the
        // character after '#' was dropped.
        System.out.print("'");
        while (true) {
            c = pbr.read();
            // Identifier characters and '-' make up the constant; the first other character is
            // pushed back.
            if (Character.isJavaIdentifierPart((char) c)
                || (c == '-')) {
                System.out.print((char) c);
            }
            else {
                pbr.unread(c);
                break;
            }
        }
        System.out.print("'");
    }

    static void variable (PushbackReader pbr)
        throws IOException
    {
        // The '?' was consumed by term and is not printed, so "?X" prints as "X".
        while (true) {
            int c = pbr.read();
            if (Character.isJavaIdentifierPart((char) c)
                || (c == '-')) {
                System.out.print((char) c);
            }
            else {
                pbr.unread(c);
                return;
            }
        }
    }

    static void structure (PushbackReader pbr)
        throws IOException
    {
        // Whitespace after '(' is copied through, and term then reads the functor name.
        whitespace(pbr);
        term(pbr);          // name
        System.out.print("(");
        // i counts arguments read, so ", " goes before every argument but the first and never
        // before ')'. Trace for "(f a b)": the output is "f( a,  b)" because the whitespace around
        // arguments is copied.
        for (int i = 0; true; i++) {
            int c = pbr.read();
            if (c != ')' && i > 0) {
                System.out.print(", ");
            }
            if (c == ')') break;
            pbr.unread(c);
            whitespace(pbr);
            // End of input inside a structure ends the argument list, but ")" is still printed.
            if (!term(pbr)) break;
        }
        System.out.print(")");
    }

    static void whitespace (PushbackReader pbr)
        throws IOException
    {
        while (true) {
            int c = pbr.read();
            // Whitespace is echoed, and the first other character is pushed back for the caller.
            if (Character.isWhitespace((char) c)) {
                System.out.print((char) c);
            }
            else {
                pbr.unread(c);
                return;
            }
        }
    }

    // The ';' has already been consumed; copies the rest of the line
    static void comment (PushbackReader com)
        throws IOException
    {
        StringBuffer sb = new StringBuffer();

        while (true) {
            int c = com.read();
            // Copying stops at a line break or at end of input.
            if (c != '\r' && c != '\n' && c != -1) {
                sb.append((char) c);
            }
            else {
                // The line break is pushed back so that the next term call copies it; end of input
                // is not pushed back.
                if (c != -1) com.unread(c);
                break;
            }
        }
        
        System.out.print(sb);
    }

    // If present, the double quote character has already been discarded
    static void string (PushbackReader str)
        throws IOException
    {
        StringBuffer sb = new StringBuffer();
        // term already consumed the opening quote, so it is added back here.
        sb.append('"');

        StringBuffer sbt = new StringBuffer();

        while (true) {
            int c = str.read();
            switch (c) {
            case -1:
                // An unterminated string throws an unchecked exception, which main catches for the
                // current input.
                throw new RuntimeException("EOF in string");

            // Nothing is printed until the closing quote arrives, so the whole string is emitted
            // at once.
            case '"':
                sb.append('"');
                System.out.print(sb);
                return;

            case '\'':
                // A single quote is doubled, so "it's" prints as "it''s".
                sb.append("''");
                break;

            default:
                sb.append((char) c);
            }
        }
    }
}
