package com.kb.trans.util;

import com.kb.logic.Struct;
import com.kb.trans.TransException;

import java.io.Serializable;

/**
 * Callers must not assume the result keeps the arity or functor of s.
 */
public interface VarArityTranslet extends Serializable {
    
    /** Return a doppelganger of s with a (possibly) new
	functor; the arity of the result may change.
    */
    public Struct trans(Struct s) throws TransException;
    
}
