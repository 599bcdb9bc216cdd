package com.kb.client;

/** The abstract "parent" type of the kb-specific Exceptions.
An exception may carry a nested exception that gives the reason
for it; printStackTrace() prints the nested trace as well.

It isn't perfect. The containing exception doesn't necessarily show the 
tracebacks for *ALL* of the nested exceptions.
**/
public abstract class KBException extends Exception {

    /**
     * Set only by the two-argument constructor; null when there is no nested reason.
     */
    Throwable nested;

    KBException(String s) {
	super(s);
    }
    
    KBException(String s, Throwable z) {
	super(s);
	nested=z;
    }

    /**
     * Prints this trace to standard error, then a label on standard output and the nested trace;
     * without a nested exception only the first part runs.
     */
    public void printStackTrace() {
	super.printStackTrace();
	if (nested != null) {
	    System.out.println("Nested exception: ");
	    nested.printStackTrace();
	}
    }
}
