package com.kb.trans;

import com.kb.logic.FunctionTerm;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.logic.util.MiscLogic;
import com.kb.logic.util.VarList;

import java.io.Serializable;

public class TransUtils extends Object implements Serializable
{

    /**
     * True if the functor, or any argument numbered 1 to length(), is a FunctionTerm or a Struct
     * that holds one at any depth.
     */
    public static final boolean containsFTerm(Struct theStruct)
    {
		Term f = theStruct.functor();
		if ((f instanceof FunctionTerm) ||
			 (f instanceof Struct && containsFTerm((Struct)f))) {
			return true;
		}
		int arity = theStruct.length();
		Term t;
        for (int j = 1; j <= arity; ++j) {
			t = theStruct.argAt(j);
			if ((t instanceof FunctionTerm) ||
				(t instanceof Struct && containsFTerm((Struct)t))) {
				return true;
			}
        }
        return false;
    }
    
    /**
     * replace each function term in <code>theStruct</code>
     * with a new Variable.
     * @param theStruct A Struct.
     * @param theVars a VarList which the new Variables are
     * added to.
     */
    public static final void replaceFTerms(Struct theStruct, VarList theVars)
    {
        Variable v;
        Term f = theStruct.functor();
		if ((f instanceof FunctionTerm) ||
			(f instanceof Struct && containsFTerm((Struct)f))) {
			v = MiscLogic.newVar("U",theVars);
			// Added at once, so the next newVar call is given the name already taken.
			theVars.addVar(v);
			theStruct.setFunctor(v);
        }
        int arity = theStruct.length();
		Term t;
        for (int j = 1; j <= arity; ++j) {
			t = theStruct.argAt(j);
			if ((t instanceof FunctionTerm) ||
				(t instanceof Struct && containsFTerm((Struct)t))) {
				v = MiscLogic.newVar("U",theVars);
				theVars.addVar(v);
				theStruct.replaceArgAt(v,j);
			}            
        }
    }
}


  
/*
 * Set Emacs C/C++ Indentation style
 * Local variables:
 * c-basic-offset: 4
 * End:
 */
