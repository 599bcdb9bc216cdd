package com.kb.xsb;

import java.io.Serializable;
import java.util.Vector;

/**
 * A Prolog list cell.  A list ends with null, or with the atom "[]"
 * when it comes back from Prolog; any other cdr is the list's tail.
 */
public class List implements Serializable {
    public Object car;
    public Object cdr;

    public List(Object car, Object cdr) {
        this.car = car;
        this.cdr = cdr;
    }

    /** The number of elements before the tail. */
    public int length() {
        int n = 1;
        for (Object l = cdr; l instanceof List; l = ((List) l).cdr)
            n++;
        return n;
    }

    /** The elements before the tail. */
    public Object[] toArray() {
        Vector v = new Vector();
        for (Object l = this; l instanceof List; l = ((List) l).cdr)
            v.addElement(((List) l).car);
        Object[] a = new Object[v.size()];
        v.copyInto(a);
        return a;
    }

    /** The elements of a list; null and "[]" give none. */
    public static Object[] toArray(Object l) {
        if (l instanceof List)
            return ((List) l).toArray();
        return new Object[0];
    }

    public boolean equals(Object o) {
        if (!(o instanceof List))
            return false;
        List l = (List) o;
        return Structure.same(car, l.car) && Structure.same(cdr, l.cdr);
    }

    public int hashCode() {
        return Structure.hash(car) * 31 + Structure.hash(cdr);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        Structure.write(this, sb);
        return sb.toString();
    }
}
