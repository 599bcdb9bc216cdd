package com.kb.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** 
  Dispatches an object to a public one-argument "cast" method of
  the subclass whose parameter type accepts the object's class.
**/


public abstract class TypeCase {

    private Object me;

    public TypeCase (Object me) {
	this.me = me;
    }

    /**
     * Public and mutable. While it is true, eval() prints every method it tests to standard error.
     */
    public static boolean debug = true;

    public Object eval() {
	Class myClass = me.getClass();
	Class c = getClass();

	if (debug) System.err.println("Testing "+c.getName());

	// getMethods() lists only public methods, inherited ones included, in no fixed order. A cast
	// method must therefore be public, and overlapping parameter types make the choice
	// unpredictable.
	Method m[] = c.getMethods();

	if (debug) System.err.println(m.length + " methods");

	for (int i = 0; i < m.length; i++) {
	    if (debug) System.err.println("Testing "+m[i]);

	    if (m[i].getName().equals("cast")) {
		Class args[] = m[i].getParameterTypes();
		if (args.length != 1 || !args[0].isAssignableFrom(myClass))
		    continue;

		// the first matching method wins, not the most specific one
		try {
		    return m[i].invoke(this,me);
		} catch (IllegalAccessException e) {
		    // Only the exception text is kept in the RuntimeException.
		    throw new RuntimeException(e.toString());
		} catch (InvocationTargetException e) {
		    throw new RuntimeException(e.toString());
		}
	    }
	}

	// When no cast method matches, the result is null.
	return null;

    }
}
