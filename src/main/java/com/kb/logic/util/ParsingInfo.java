package com.kb.logic.util;

import com.kb.logic.LogicError;
import com.kb.logic.Predicate;

import java.io.Reader;
import java.io.Serializable;

/**
 * ParsingInfo is a book-keeping object used by a LogicReader.
 * It can be used for sharing parsing criteria between LogicReaders so
 * they can better collaborate in refernce resolution.
 **/
public class ParsingInfo implements Serializable {
    protected Predicate the_edbp;
    protected ConstSymbolTable ftable;
    protected Class lr_type;

    protected static Class logic_reader;

    protected static Class[] clz_params;

    static {
	// A failure is thrown from the static initializer. The class then fails with
	// ExceptionInInitializerError on first use.
	try {
	    logic_reader = Class.forName("com.kb.logic.util.LogicReader");
	    clz_params = new Class[2];
	    clz_params[0] = Class.forName("java.io.Reader");
	    clz_params[1] = Class.forName("com.kb.logic.util.ConstSymbolTable");
	} catch (Exception ex) {
	    System.out.println("Exception trying to create classes:\n" + ex);
	    ex.printStackTrace();
	    throw new LogicError("Exception caught: " + ex);
	}
    }

    public ParsingInfo(ConstSymbolTable ftable, Class lr_type) {
	this.ftable = ftable;
	this.lr_type = lr_type;
    }

    public ParsingInfo(ConstSymbolTable ftable) {
	this(ftable, null);
    }

    /** Returns the ConstSymbolTable.
     **/
    public ConstSymbolTable getCSTType() {
	// Returns the same table as getCST.
	return ftable;
    }

    public void setCST(ConstSymbolTable F) {
	this.ftable = F;
    }

    public ConstSymbolTable getCST() {
	return ftable;
    }

    public Class getLRType() { return lr_type; }

    /**
     * Note, a LogicReader must be created for this parsing info before
     * parsing begins. Does not set the LR-type of any existing LRs.
     **/
    public void setLRType(Class lrt) {
	this.lr_type = lrt;
    }

    /**
     * Creates a LogicReader of the LR-type (LogicReader by default)
     * through its (Reader, ConstSymbolTable) constructor.
     **/
    public LogicReader getLRInstance(Reader r) {
	LogicReader ret = null;
	Class lr_t = lr_type;
	// A null LR-type falls back to LogicReader.
	if (lr_t == null) lr_t = logic_reader;
	Object args[] = new Object[2];
	args[0] = r;
	args[1] = ftable;
	try {
	    // getConstructor finds only public constructors, so the class needs a public (Reader,
	    // ConstSymbolTable) constructor. Any failure becomes a LogicError.
	    return (LogicReader) lr_t.getConstructor(clz_params).newInstance(args);
	} catch (Exception ex) {
	    System.out.println("Exception trying to create logic reader:\n" + ex);
	    ex.printStackTrace();
	    throw new LogicError("Exception caught: " + ex);
	}
    }

    public  void setEDB(Predicate p) {
	the_edbp = p;
    }

    public Predicate getEDB() { return the_edbp; }
}
