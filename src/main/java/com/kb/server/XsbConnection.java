package com.kb.server;

import com.kb.xsb.List;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;
import com.kb.xsb.Xsb;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A connection to the Prolog engine (com.kb.xsb.Xsb): goals go to it as
 * text, q(Goal, Vars), and its answers come back as terms.
 * <p>
 * Besides command/query, it gives the calls of XSB's C interface that the
 * storage manager makes.  Register 1 holds the goal, register 2 the answer
 * ret(V1..Vn); a term handle is an index into a table of terms, which are
 * seen through the bindings of the current answer.  Return codes are
 * XSB's: 0 = success, 1 = failure, 2 = error.
 * <p>
 * Terms are written for Prolog as follows: atoms quoted; null and "[]"
 * as list ends are [], a null argument is _ (a free variable);
 * an Object[] is a list; a compound functor f(a) in f(a)(b) gives
 * apply(f(a),b), as in XSB's HiLog; Boolean and Character give atoms.
 */
public class XsbConnection {
    Xsb xsb;

    Vector handles = new Vector();
    Variable[] vars = new Variable[0];
    Hashtable bindings = new Hashtable();
    boolean open = false;
    String error;

    public XsbConnection(String home) {
        this(home, new String[0]);
    }

    /**
     * Starts the engine; args are passed to it as options.  home is the
     * XSB home, whose kb folder the server hands to Prolog itself.
     */
    public XsbConnection(String home, String[] args) {
        xsb = new Xsb(args);
        handles.addElement(null);
        handles.addElement(null);   // register 1
        handles.addElement(null);   // register 2
    }

    public Structure struct(String f, Object a1) {
        return new Structure(f, a1);
    }

    public Structure struct(String f, Object a1, Object a2) {
        return new Structure(f, a1, a2);
    }

    /** Runs a goal once; false if it fails.  An error throws. */
    public synchronized boolean command(Object goal) {
        jtop_term(goal, 1);
        int ret = xsb_query();
        xsb_close_query();
        if (ret == 2)
            throw new RuntimeException(error + " in " + goal);
        return ret == 0;
    }

    public boolean command(String f, Object a1) {
        return command(new Structure(f, a1));
    }

    public boolean command(String f, Object a1, Object a2) {
        return command(new Structure(f, a1, a2));
    }

    /**
     * All answers of a goal: for each, the value of its one variable,
     * or an Object[] of the values of its variables.
     */
    public synchronized Object[] query(Object goal) {
        Vector answers = new Vector();
        jtop_term(goal, 1);
        try {
            for (int ret = xsb_query(); ret != 1; ret = xsb_next()) {
                if (ret == 2)
                    throw new RuntimeException(error + " in " + goal);
                Object[] values = new Object[vars.length];
                for (int i = 0; i < values.length; i++)
                    values[i] = resolve(vars[i]);
                answers.addElement(values.length == 1 ? values[0] : values);
            }
        } finally {
            xsb_close_query();
        }
        Object[] a = new Object[answers.size()];
        answers.copyInto(a);
        return a;
    }

    /* ---- XSB's C interface ---- */

    public synchronized int reg_term(int reg) {
        return reg;
    }

    public synchronized void jtop_term(Object term, int reg) {
        handles.setElementAt(term, reg);
    }

    /** Puts term in the target register; its variables go into vars as handles. */
    public synchronized void j2p_term(Object term, int target, Dictionary vars, Object unused) {
        handles.setElementAt(term, target);
        Vector v = new Vector();
        variables(term, v);
        for (int i = 0; i < v.size(); i++)
            vars.put(v.elementAt(i), new Integer(handle(v.elementAt(i))));
    }

    /** Asks the goal in register 1 for its first answer. */
    public synchronized int xsb_query() {
        end();
        Vector v = new Vector();
        Object goal = handles.elementAt(1);
        variables(goal, v);
        vars = new Variable[v.size()];
        v.copyInto(vars);
        Hashtable names = new Hashtable();
        StringBuffer sb = new StringBuffer("q(");
        write(goal, sb, names);
        sb.append(',');
        write(vars, sb, names);
        sb.append(")");
        open = true;
        return ask(sb.toString());
    }

    public synchronized int xsb_next() {
        if (!open)
            return 1;
        return ask("next");
    }

    public synchronized void xsb_close_query() {
        end();
        handles.setSize(3);
        bindings = new Hashtable();
    }

    /** Argument n (from 1) of a term. */
    public synchronized int p2p_arg(int term, int n) {
        return handle(((Structure) resolve(handles.elementAt(term))).arg(n - 1));
    }

    public synchronized int p2p_deref(int h) {
        return h;
    }

    public synchronized boolean is_int(int h) {
        return p2j_term(h) instanceof Integer;
    }

    public synchronized int p2j_int(int h) {
        return ((Integer) p2j_term(h)).intValue();
    }

    public synchronized Object p2j_term(int h) {
        if (h == 2)
            return vars.length == 0 ? (Object) "ret" : new Structure("ret", resolve(vars));
        return resolve(handles.elementAt(h));
    }

    public synchronized Object ptoj_term(int reg) {
        return p2j_term(reg);
    }

    /* ---- the pipe ---- */

    int handle(Object term) {
        handles.addElement(term);
        return handles.size() - 1;
    }

    void end() {
        if (open)
            xsb.send("close");
        open = false;
    }

    /** Sends a request and reads the reply: an answer, end or an error. */
    int ask(String request) {
        xsb.send(request);
        Object reply = xsb.reply();
        if (reply instanceof Structure && ((Structure) reply).functor().equals("s")) {
            Object[] values = List.toArray(((Structure) reply).arg(0));
            bindings = new Hashtable();
            for (int i = 0; i < vars.length; i++)
                bindings.put(vars[i], decode(values[i]));
            return 0;
        }
        open = false;
        if (reply instanceof Structure && ((Structure) reply).functor().equals("err")) {
            error = (String) ((Structure) reply).arg(0);
            return 2;
        }
        return 1;
    }

    /** Turns the '$num' and apply wrappers of a reply back into terms. */
    static Object decode(Object t) {
        if (t instanceof List) {
            List l = (List) t;
            return new List(decode(l.car), decode(l.cdr));
        }
        if (!(t instanceof Structure))
            return t;
        Structure s = (Structure) t;
        Object[] args = new Object[s.arity()];
        for (int i = 0; i < args.length; i++)
            args[i] = decode(s.arg(i));
        if (s.functor().equals("$num")) {
            String n = (String) args[0];
            try {
                long l = Long.parseLong(n);
                if (l == (int) l)
                    return new Integer((int) l);
                return new Long(l);
            } catch (NumberFormatException e) {
                try {
                    return new Float(n);
                } catch (NumberFormatException e2) {
                    return n;
                }
            }
        }
        if (s.functor().equals("apply") && args.length > 1 && !(args[0] instanceof String)) {
            Object[] rest = new Object[args.length - 1];
            System.arraycopy(args, 1, rest, 0, rest.length);
            return new Structure(args[0], rest);
        }
        return new Structure(s.functor(), args);
    }

    /** A term seen through the bindings of the current answer. */
    Object resolve(Object t) {
        if (t instanceof Variable) {
            Object v = bindings.get(t);
            return v == null ? t : v;
        }
        if (t instanceof Structure) {
            Structure s = (Structure) t;
            Object[] args = new Object[s.arity()];
            for (int i = 0; i < args.length; i++)
                args[i] = resolve(s.arg(i));
            return new Structure(resolve(s.functor()), args);
        }
        if (t instanceof List)
            return new List(resolve(((List) t).car), resolve(((List) t).cdr));
        if (t instanceof Object[]) {
            Object[] a = (Object[]) t;
            Object[] r = new Object[a.length];
            for (int i = 0; i < a.length; i++)
                r[i] = resolve(a[i]);
            return r;
        }
        return t;
    }

    /** The variables of a term, in order of first occurrence. */
    static void variables(Object t, Vector v) {
        if (t instanceof Variable) {
            if (!v.contains(t))
                v.addElement(t);
        } else if (t instanceof Structure) {
            Structure s = (Structure) t;
            variables(s.functor(), v);
            for (int i = 0; i < s.arity(); i++)
                variables(s.arg(i), v);
        } else if (t instanceof List) {
            variables(((List) t).car, v);
            variables(((List) t).cdr, v);
        } else if (t instanceof Object[]) {
            Object[] a = (Object[]) t;
            for (int i = 0; i < a.length; i++)
                variables(a[i], v);
        }
    }

    /** Writes a term as Prolog text; names maps Variables to _V<n>. */
    static void write(Object t, StringBuffer sb, Hashtable names) {
        if (t == null)
            sb.append('_');
        else if (t.equals("[]"))
            sb.append("[]");
        else if (t instanceof String || t instanceof Boolean || t instanceof Character)
            atom(t.toString(), sb);
        else if (t instanceof Number)
            sb.append(t);
        else if (t instanceof Variable) {
            Object name = names.get(t);
            if (name == null) {
                name = "_V" + names.size();
                names.put(t, name);
            }
            sb.append(name);
        } else if (t instanceof List || t instanceof Object[]) {
            Object[] a;
            Object tail = null;
            if (t instanceof List) {
                a = ((List) t).toArray();
                tail = ((List) t).cdr;
                while (tail instanceof List)
                    tail = ((List) tail).cdr;
            } else
                a = (Object[]) t;
            sb.append('[');
            for (int i = 0; i < a.length; i++) {
                if (i > 0)
                    sb.append(',');
                write(a[i], sb, names);
            }
            if (tail != null && !tail.equals("[]")) {
                sb.append('|');
                write(tail, sb, names);
            }
            sb.append(']');
        } else if (t instanceof Structure) {
            Structure s = (Structure) t;
            if (s.arity() == 0) {
                write(s.functor(), sb, names);
                return;
            }
            if (s.functor() instanceof String)
                atom((String) s.functor(), sb);
            else {
                sb.append("apply(");
                write(s.functor(), sb, names);
                sb.append(',');
            }
            if (s.functor() instanceof String)
                sb.append('(');
            for (int i = 0; i < s.arity(); i++) {
                if (i > 0)
                    sb.append(',');
                write(s.arg(i), sb, names);
            }
            sb.append(')');
        } else
            throw new IllegalArgumentException("Not a Prolog term: " + t.getClass().getName() + " " + t);
    }

    static void atom(String s, StringBuffer sb) {
        sb.append('\'');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'' || c == '\\')
                sb.append('\\').append(c);
            else if (c < ' ')
                sb.append("\\x").append(Integer.toHexString(c)).append('\\');
            else
                sb.append(c);
        }
        sb.append('\'');
    }
}
