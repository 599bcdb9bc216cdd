package com.kb.trans;

import com.kb.logic.Literal;
import com.kb.logic.Term;

/**
 * A literal that is built in.
 * 
 */
public class BuiltInLit extends Literal implements BuiltIn {    

    /**
     * TRUE, FAIL and CUT are shared instances with no arguments.
     */
    public static final BuiltInLit TRUE = new BuiltInLit(BuiltInPred.TRUE_PRED);
    public static final BuiltInLit FAIL = new BuiltInLit(BuiltInPred.FAIL_PRED);
    public static final BuiltInLit CUT = new BuiltInLit(BuiltInPred.CUT_PRED);
    
    /** Create a new BuiltIn literal */
    public BuiltInLit(Term p) {
        // Passes an empty array rather than null for a literal without arguments.
        this(p, new Term[0]);
    }
    /** Create a new BuiltIn literal */
    public BuiltInLit(Term p, Term args[]) {
        super(p, args);
    }
    /** Create a new BuiltIn literal */
    public BuiltInLit(Term p, Term args) {
        super(p, args);
    }
    /** Create a new BuiltIn literal with two args. */
    public BuiltInLit(Term p, Term arg1, Term arg2) {
        super(p, arg1, arg2);
    }
    /** Create a new BuiltIn literal with three args. */
    public BuiltInLit(Term p, Term arg1, Term arg2, Term arg3) {
        super(p, arg1, arg2, arg3);
    }
    /** Create a new BuiltIn literal with four args. */
    public BuiltInLit(Term p, Term arg1, Term arg2, Term arg3, Term arg4) {
        super(p, arg1, arg2, arg3, arg4);
    }
    /**
     * Create a new BuiltIn literal; the flag is passed on to Literal.
     */
    public BuiltInLit (Term p, Term args[], boolean argsVector) {
        // The flag is passed on to Literal unchanged.
        super(p, args, argsVector);
    }
}
