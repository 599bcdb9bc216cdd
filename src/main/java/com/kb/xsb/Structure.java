/*
 * Holds Prolog compound terms along with the equality, hashing and writing helpers that List also
 * uses. equals and hashCode compare arguments through same and hash, so a null argument and the
 * atom "[]" count as the same empty list. toString, like List.toString, goes through write, which
 * recurses into atoms, Java arrays, List cells and nested structures. The fields are
 * package-visible so write can read them directly.
 */
package com.kb.xsb;

import java.io.Serializable;

/**
 * A Prolog structure: a functor and its arguments.
 * The functor is an atom (a String) or, for HiLog terms like f(a)(b),
 * another term.
 */
public class Structure implements Serializable {
    Object functor;
    Object[] args;

    public Structure(Object functor, Object[] args) {
        this.functor = functor;
        this.args = args;
    }

    public Structure(Object functor, Object a1) {
        this(functor, new Object[] { a1 });
    }

    public Structure(Object functor, Object a1, Object a2) {
        this(functor, new Object[] { a1, a2 });
    }

    public Structure(Object functor, Object a1, Object a2, Object a3) {
        this(functor, new Object[] { a1, a2, a3 });
    }

    public Object functor() { return functor; }

    public int arity() { return args.length; }

    /** The i-th argument, counting from 0. */
    public Object arg(int i) { return args[i]; }

    public boolean equals(Object o) {
        if (!(o instanceof Structure))
            return false;
        Structure s = (Structure) o;
        // The functor is compared with plain equals, but each argument goes through same, so
        // f(null) equals f("[]") while the functor itself gets no such folding.
        if (!functor.equals(s.functor) || args.length != s.args.length)
            return false;
        for (int i = 0; i < args.length; i++)
            if (!same(args[i], s.args[i]))
                return false;
        return true;
    }

    public int hashCode() {
        // Each argument folds in as h*31+hash(arg); since hash(null) is "[]".hashCode(), f(null)
        // and f("[]") hash alike, matching equals.
        int h = functor.hashCode() + args.length;
        for (int i = 0; i < args.length; i++)
            h = h * 31 + hash(args[i]);
        return h;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        write(this, sb);
        return sb.toString();
    }

    /** Equal terms; null and "[]" are both the empty list. */
    static boolean same(Object a, Object b) {
        // Both sides are mapped from null to "[]" before equals, so same(null, null) and
        // same(null, "[]") are true.
        if (a == null)
            a = "[]";
        if (b == null)
            b = "[]";
        return a.equals(b);
    }

    static int hash(Object t) {
        return (t == null ? "[]" : t).hashCode();
    }

    /** Writes a term in Prolog syntax; null stands for []. */
    static void write(Object t, StringBuffer sb) {
        if (t == null)
            sb.append("[]");
        else if (t instanceof String)
            atom((String) t, sb);
        else if (t instanceof Object[])
            list((Object[]) t, 0, sb);
        else if (t instanceof List) {
            // Cells are walked iteratively rather than by recursion on cdr: List("a", List("b",
            // null)) writes [a,b].
            sb.append('[');
            write(((List) t).car, sb);
            Object rest = ((List) t).cdr;
            while (rest instanceof List) {
                sb.append(',');
                write(((List) rest).car, sb);
                rest = ((List) rest).cdr;
            }
            // A tail that is neither null nor "[]" is written after a bar: List("a", "X") writes
            // [a|'X'], since "X" is quoted by atom.
            if (rest != null && !"[]".equals(rest)) {
                sb.append('|');
                write(rest, sb);
            }
            sb.append(']');
        } else if (t instanceof Structure) {
            Structure s = (Structure) t;
            // The functor goes through write, so a HiLog functor that is itself a Structure prints
            // as f(a)(b).
            write(s.functor, sb);
            sb.append('(');
            for (int i = 0; i < s.args.length; i++) {
                if (i > 0)
                    sb.append(',');
                write(s.args[i], sb);
            }
            sb.append(')');
        } else
            sb.append(t);
    }

    /**
     * Writes the elements from index from onward; write calls it with 0, so {"a", null} writes
     * [a,[]].
     */
    static void list(Object[] a, int from, StringBuffer sb) {
        sb.append('[');
        for (int i = from; i < a.length; i++) {
            if (i > from)
                sb.append(',');
            write(a[i], sb);
        }
        sb.append(']');
    }

    /** Atoms are quoted unless they are a plain name, symbol or []. */
    static void atom(String s, StringBuffer sb) {
        // An empty string stays non-plain and is written as ''. A lowercase start needs letters,
        // digits or underscores after it ("hello_1" plain, "Hello" quoted). Otherwise, apart from
        // "[]", "!" and ";", every character must be a symbol character ("=<" plain).
        boolean plain = s.length() > 0;
        if (plain && Character.isLowerCase(s.charAt(0))) {
            for (int i = 1; i < s.length() && plain; i++)
                plain = Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_';
        } else if (plain && !s.equals("[]") && !s.equals("!") && !s.equals(";")) {
            for (int i = 0; i < s.length() && plain; i++)
                plain = "+-*/\\^<>=`~:.?@#$&".indexOf(s.charAt(i)) >= 0;
        }
        if (plain) {
            sb.append(s);
            return;
        }
        sb.append('\'');
        for (int i = 0; i < s.length(); i++) {
            // Embedded quotes are doubled: it's is written as 'it''s'.
            if (s.charAt(i) == '\'')
                sb.append('\'');
            sb.append(s.charAt(i));
        }
        sb.append('\'');
    }
}
