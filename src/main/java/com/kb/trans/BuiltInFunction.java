package com.kb.trans;

import com.kb.logic.Function;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Functions built into the translator.
 */
public class BuiltInFunction extends Function implements BuiltIn {
    public static final BuiltInFunction KBTI_FUNCT = new BuiltInFunction("kbti", 2);
	public static final BuiltInFunction AID_FUNCT = new BuiltInFunction("aid", 1);

    // Predefined functions by name, and as a list
    protected static final Hashtable the_ns = new Hashtable(50);
    /**
     * A new predefined function must go into both the_ns and the_bs: readResolve reads the_ns,
     * getPreDefined reads the_bs.
     */
    protected static final ArrayList the_bs = new ArrayList(50);
    
    static {
        // Static initializers run in textual order, so the constants above already exist here.
        the_ns.put("kbti", KBTI_FUNCT);
	the_ns.put("aid",  AID_FUNCT);
        the_bs.add(KBTI_FUNCT);
	the_bs.add(AID_FUNCT);
    }

    public BuiltInFunction(String n, int ar) {
        super(n, ar);
    }

    public static BuiltInFunction[] getPreDefined () {
        // Returns a fresh array on each call, so callers cannot alter the_bs.
        BuiltInFunction[] a = new BuiltInFunction[the_bs.size()];
        the_bs.toArray(a);
        return a;
    }

    /** 
     * Replace a deserialized function by the predefined function
     * with the same name, or return this object if there isn't one.
     */
    protected Object readResolve() throws ObjectStreamException {
        // Deserialized copies of kbti and aid become the shared constants, which keeps identity
        // comparisons working. The lookup goes by name only; arity is not checked.
        Function bi = (Function) the_ns.get(name());
        if (bi != null) {
            return bi;
        } else {
            return this;
        }
    }
    
}
